/*
 * Shows a list of news items. onCreate attaches NewsListAdapter to newsItems, then requests the
 * current user's news through Api.defaultService. The response fills that same list and notifies
 * the adapter. Tapping an item opens NewsDetailsActivity with the item passed as JSON.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.google.gson.Gson
import com.drarolin.lbi.adapters.NewsListAdapter
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.models.NewsItem

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsActivity : ReactNativeViewsActivity() {
  /**
   * Shared with the adapter; the callback appends to it in place, so the adapter keeps reading the
   * same list.
   */
  private val newsItems = ArrayList<NewsItem>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_news_listing)
    setupToolbar("News & Insights");
    val ordersListing = findViewById<RecyclerView>(R.id.ordersListing);
    // Making the list unfocusable and giving focus to temp keeps the list from taking the screen's
    // first focus.
    ordersListing.isFocusable = false;
    findViewById<LinearLayout>(R.id.temp).requestFocus();
    ordersListing.adapter = NewsListAdapter(newsItems, { v, item ->
      var intent = Intent(this, NewsDetailsActivity::class.java);
      // NewsDetailsActivity receives the item as a JSON string under the key newsData.
      intent.putExtra("newsData", Gson().toJson(item))
      startActivity(intent);
    })

    var api = Api().defaultService;

    api.getNews(CURRENT_USER?.id!!).enqueue(object: Callback<Api.NewsResponse>
    {
      override fun onFailure(call:Call<Api.NewsResponse>?, t:Throwable?) {
      }
      override fun onResponse(call:Call<Api.NewsResponse>?, response:Response<Api.NewsResponse>?) {
        // A missing body or data list adds nothing, but the adapter is still notified.
        newsItems.addAll(response?.body()?.data ?: ArrayList<NewsItem>());
        ordersListing.adapter!!.notifyDataSetChanged();
      }
    })
    // Retrofit on Android delivers the callback on the main thread after onCreate returns, so the
    // layout manager is set before any items arrive.
    ordersListing.layoutManager = LinearLayoutManager(this);

  }
}

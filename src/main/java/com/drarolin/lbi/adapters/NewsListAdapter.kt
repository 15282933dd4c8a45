/*
 * Lists news items with a title and a formatted date, and reports row taps to itemClick with the
 * index and item. Child views are looked up once per holder. onBindViewHolder picks the item from
 * the backing list, and bind fills the text and replaces the row listener.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drarolin.lbi.R
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.models.NewsItem

class NewsListAdapter(private val newsItems: ArrayList<NewsItem>, val itemClick: (idx:Int, item:NewsItem) -> Unit) : RecyclerView.Adapter<NewsListAdapter.OrdersListViewHolder>() {

    inner class OrdersListViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val titleTv = itemView.findViewById<TextView>(R.id.newsItemTitleTv)
        private val dateTv = itemView.findViewById<TextView>(R.id.newsItemDateTv)

        fun bind(position: Int, news: NewsItem) {
            titleTv.text = news.title
            // The item's raw date is passed through formatDate before display rather than shown as
            // stored.
            dateTv.text = formatDate(news.date)
            itemView.setOnClickListener { itemClick(position, news) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersListViewHolder {
        return OrdersListViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.news_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return newsItems.size
    }

    override fun onBindViewHolder(holder: OrdersListViewHolder, position: Int) {
        val item = newsItems[position]
        holder.bind(position, item)
    }
}

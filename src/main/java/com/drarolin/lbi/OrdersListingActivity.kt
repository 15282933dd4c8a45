/*
 * Lists the current user's orders. The adapter is built over an empty list, the orders request is
 * queued asynchronously, and its response fills that same list before the adapter is notified.
 * Tapping an order opens the timeline screen with that order serialized to JSON.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.drarolin.lbi.adapters.OrdersListAdapter
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.models.OrderItem
import kotlinx.android.synthetic.main.activity_orders_listing.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrdersListingActivity : ReactNativeViewsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders_listing)
        setupToolbar("Orders Timeline")

        // The adapter is given this list; the response callback later adds to it and calls
        // notifyDataSetChanged rather than creating a new adapter.
        val items = ArrayList<OrderItem>()
        ordersListing.adapter = OrdersListAdapter(items) { pos, order ->
            val intent = Intent(this@OrdersListingActivity, OrdersTimelineActivity::class.java)
            intent.putExtra("order", Gson().toJson(order))
            startActivity(intent)
        }

        ordersListing.layoutManager = LinearLayoutManager(this)
        // With no current user, the request is sent with id 0.
        Api().defaultService.getOrders(CURRENT_USER?.id ?: 0)
            .enqueue(object : Callback<Api.OrdersResponse> {
                override fun onFailure(call: Call<Api.OrdersResponse>?, t: Throwable?) {
                    // On failure only a toast appears; the list and the no-data message both stay
                    // in their layout state.
                    toast("Error while loading", this@OrdersListingActivity)
                }
                override fun onResponse(
                    call: Call<Api.OrdersResponse>?,
                    response: Response<Api.OrdersResponse>?
                ) {
                    // A null response, body or data gives an empty list, which leads to the
                    // no-data message.
                    val orders = response?.body()?.data ?: listOf()
                    items.addAll(orders)

                    ordersListing.adapter!!.notifyDataSetChanged()
                    ordersListing.visibility = View.VISIBLE
                    if (items.size <= 0) noDataMsg.visibility = View.VISIBLE
                }
            })
    }
}

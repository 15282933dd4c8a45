/*
 * Shows the timeline of one order, decoded from the JSON "order" extra written by the orders list.
 * The order's pino goes into the toolbar title, so pino "123" gives "Or / PI # 123".
 */
package com.drarolin.lbi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.google.gson.Gson
import com.drarolin.lbi.adapters.OrdersTimelineListAdapter
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.models.OrderItem

class OrdersTimelineActivity : ReactNativeViewsActivity() {
    lateinit var order: OrderItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders_timeline)

        order = Gson().fromJson(intent.getStringExtra("order"), OrderItem::class.java)
        setupToolbar("Or / PI # ${order.pino}")
        val items = order.timeline
        findViewById<RecyclerView>(R.id.ordersListing).adapter = OrdersTimelineListAdapter(items)
        findViewById<RecyclerView>(R.id.ordersListing).layoutManager = LinearLayoutManager(this)
    }
}

/*
 * Shows a list of orders, each row with its number and a formatted date, and reports taps to the
 * caller. The adapter inflates one row layout per holder and hands each holder its order by
 * position. The holder fills its two text views and installs a listener that calls the itemClick
 * callback given to the constructor.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drarolin.lbi.R
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.models.OrderItem

class OrdersListAdapter(private val orders: ArrayList<OrderItem>, val itemClick: (position: Int, orderItem: OrderItem) -> Unit) : RecyclerView.Adapter<OrdersListAdapter.OrdersListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersListViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.order_list_item, parent, false)
        return OrdersListViewHolder(item)
    }

    override fun getItemCount(): Int = orders.count()

    override fun onBindViewHolder(holder: OrdersListViewHolder, position: Int) = holder.bind(position, orders[position])

    inner class OrdersListViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val orderNo = itemView.findViewById<TextView>(R.id.orderItemNoTv)
        private val orderDate = itemView.findViewById<TextView>(R.id.orderItemDateTv)

        // Runs on every rebind, so the click listener is replaced each time, and the position
        // passed to itemClick is the one this row had when it was bound.
        fun bind(position: Int, order: OrderItem) {
            orderNo.text = order.pino
            orderDate.text = formatDate(order.date)
            itemView.setOnClickListener { itemClick(position, order) }
        }
    }
}

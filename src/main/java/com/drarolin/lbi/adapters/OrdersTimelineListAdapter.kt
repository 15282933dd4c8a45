/*
 * Renders order status entries as a vertical timeline, each row showing a title, a date and a time
 * beside a marker. The adapter derives each row's view type from its place in the list and passes
 * it to the holder at creation. The holder uses that type to draw the connecting line, and only
 * the first row gets the active marker drawable.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.vipulasri.timelineview.TimelineView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.base.formatTime
import com.drarolin.lbi.models.OrderTimelineItem

class OrdersTimelineListAdapter(private val orders: List<OrderTimelineItem>) : RecyclerView.Adapter<OrdersTimelineListAdapter.OrdersListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersListViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.order_timeline_item, parent, false)
        return OrdersListViewHolder(item, viewType)
    }

    override fun getItemCount(): Int = orders.count()

    override fun onBindViewHolder(holder: OrdersListViewHolder, position: Int) = holder.bind(position, orders[position])

    /**
     * The type depends on both the position and the list size, so RecyclerView only reuses a
     * holder for rows of the same kind, and the viewType stored in the holder stays right for
     * every row it is bound to.
     */
    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    inner class OrdersListViewHolder(item: View, val viewType: Int) : RecyclerView.ViewHolder(item) {
        private val orderItemTitle = itemView.findViewById<TextView>(R.id.orderItemTitleTv)
        private val orderDate = itemView.findViewById<TextView>(R.id.orderItemDateTv)
        private val orderTime = itemView.findViewById<TextView>(R.id.orderItemTimeTv)
        private val time_marker : TimelineView = itemView.findViewById(R.id.time_marker)


        fun bind(position: Int, order: OrderTimelineItem) {
            orderItemTitle.text = order.title
            orderDate.text = formatDate(order.datetime)
            orderTime.text = formatTime(order.datetime)

            time_marker.initLine(viewType)

            // With three entries, row 0 gets the active marker, and rows 1 and 2 get the plain
            // one.
            if (position == 0){
                time_marker.setMarker(itemView.context.resources.getDrawable(R.drawable.timeline_marker_active, itemView.context.theme))
            }else{
                time_marker.setMarker(itemView.context.resources.getDrawable(R.drawable.timeline_marker, itemView.context.theme))
            }
        }


    }

}

/*
 * Renders CountryDetails entries as rows with an icon-font glyph and a label, and each row passes
 * taps to the entry's own onTap handler. The holder looks up all its child views once, when it is
 * created. Bind fills only the icon and text and collapses the nested list section.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drarolin.lbi.R
import com.drarolin.lbi.tabs.country_tab.CountryDetails
import com.drarolin.lbi.views.FontAwesomeView

class NestedOfficesListAdapter(val items: List<CountryDetails>) : RecyclerView.Adapter<NestedOfficesListAdapter.NestedOfficeViewHolder>() {

    inner class NestedOfficeViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        var icon: FontAwesomeView = v.findViewById(R.id.icon)
        var text: TextView = v.findViewById(R.id.text)
        var nestedListLayout: View = v.findViewById(R.id.nestedListLayout)
        var nestedOfficeNameTv: TextView = v.findViewById(R.id.nestedOfficeNameTv)
        var nestedList: RecyclerView = v.findViewById(R.id.nestedList)

        fun bind(item: CountryDetails) {
            // Hidden on every bind, so a recycled row never keeps a nested section left visible by
            // another item.
            nestedListLayout.visibility = View.GONE
            // BufferType.NORMAL stores the icon text as a plain buffer that is neither editable
            // nor spannable.
            icon.setText(item.icon, TextView.BufferType.NORMAL)

            text.text = item.text

            itemView.setOnClickListener {
                item.onTap()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestedOfficesListAdapter.NestedOfficeViewHolder {
        return NestedOfficeViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.country_tab_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NestedOfficesListAdapter.NestedOfficeViewHolder, position: Int) {
        holder.bind(items[position])
    }

}

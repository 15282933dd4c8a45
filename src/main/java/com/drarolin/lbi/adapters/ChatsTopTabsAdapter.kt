/*
 * Feeds a view pager with chat tab fragments kept in a caller-supplied list, serving each
 * position's fragment and tab title straight from that list.
 */
package com.drarolin.lbi.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.drarolin.lbi.chat.tabs.ChatBaseFragment

class ChatsTopTabsAdapter(fragmentManager: FragmentManager, val pages: ArrayList<ChatBaseFragment> = arrayListOf<ChatBaseFragment>()) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Returns the stored instance rather than building a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position].title
    }
}

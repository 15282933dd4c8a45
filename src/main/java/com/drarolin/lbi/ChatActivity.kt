/*
 * Shows the chat screen as a pager of tab fragments, a conversations page and a contacts page,
 * tied to a tab strip, and adds the chat toolbar menu. The tab list is built before the adapter is
 * created, so removing an entry there also removes its page from the pager.
 */
package com.drarolin.lbi

import android.os.Bundle
import android.view.Menu
import android.view.View
import com.drarolin.lbi.adapters.ChatsTopTabsAdapter
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.chat.tabs.ChatBaseFragment
import com.drarolin.lbi.chat.tabs.ChatContacts
import com.drarolin.lbi.chat.tabs.ChatConversations
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_chat)
        super.onCreate(savedInstanceState)
        setupToolbar("Chat")

        val tabsList = arrayListOf<ChatBaseFragment>(
                ChatConversations(),
                ChatContacts()
        )

        // Only master users get the contacts tab
        if (CURRENT_USER?.isMaster == false) {
            // Index 1 is the ChatContacts entry built above. A null CURRENT_USER compares as null
            // rather than false, so both tabs stay.
            tabsList.removeAt(1)
            chatTabLayout.visibility = View.GONE
        }

        chatTabsPager.adapter = ChatsTopTabsAdapter(supportFragmentManager, tabsList)
        chatTabsPager.offscreenPageLimit = 3
        chatTabLayout.setupWithViewPager(chatTabsPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the menu's chat action on this screen. The safe calls let a null menu or a missing
        // item pass without error.
        menu?.findItem(R.id.action_chat)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}

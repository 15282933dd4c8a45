/*
 * Shows the notifications screen under a "Notifications" toolbar and hides the notification action
 * in the options menu.
 */
package com.drarolin.lbi

import android.os.Bundle
import android.view.Menu
import com.drarolin.lbi.base.ReactNativeViewsActivity

class NotificationsActivity : ReactNativeViewsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        setupToolbar("Notifications")
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // A null menu, or a menu without this item, hides nothing and still reaches super.
        menu?.findItem(R.id.action_notification)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}

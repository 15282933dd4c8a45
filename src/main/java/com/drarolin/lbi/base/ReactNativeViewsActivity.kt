/*
 * Base activity that forwards lifecycle, back and menu key events to a ReactInstanceManager that
 * subclasses supply through setmReactInstanceManager. Until one is set, each forward is skipped
 * and back behaves normally. Each resume also plays a two-second loading animation when the layout
 * has one, and addParameter collects string extras in a lazily created Bundle.
 */
package com.drarolin.lbi.base

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.victor.loading.book.BookLoading
import com.drarolin.lbi.R

open class ReactNativeViewsActivity : BaseActivity(), DefaultHardwareBackBtnHandler {

    private var mReactInstanceManager : ReactInstanceManager? = null
    var params: Bundle? = null
        private set
    private var isCreated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCreated = true
    }

    /**
     * React calls this when JavaScript leaves back unhandled; calling super skips the override
     * below, which would send the event back to React.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()

        // Looked up on every resume, so the animation replays whenever the screen returns, as long
        // as the view is still in the layout.
        val bookLoading = findViewById<BookLoading>(R.id.bookloading)
        if (bookLoading != null) {
            bookLoading.start()
            // After 2000 ms the animation stops and its container is removed from the layout.
            Handler().postDelayed({
                bookLoading.stop()
                val bookLoadingContainer = findViewById<View>(R.id.bookloadingContainer)
                bookLoadingContainer.visibility = View.GONE
            }, 2000)
        }

        // Passing this as the back handler routes unhandled back presses to
        // invokeDefaultOnBackPressed.
        mReactInstanceManager?.onHostResume(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactInstanceManager?.onHostDestroy(this)
    }

    override fun onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key opens React's developer menu and is consumed only when a manager is set.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager!!.showDevOptionsDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Replaces any earlier value: addParameter("id","1") and then addParameter("id","2") leaves
     * "2".
     */
    fun addParameter(key: String, value: String) {
        if (params == null)
            params = Bundle()
        params?.remove(key)
        params?.putString(key, value)
    } 

    fun getmReactInstanceManager(): ReactInstanceManager? {
        return mReactInstanceManager
    }

    fun setmReactInstanceManager(mReactInstanceManager: ReactInstanceManager) {
        this.mReactInstanceManager = mReactInstanceManager
    }
}

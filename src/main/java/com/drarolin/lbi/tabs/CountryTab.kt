/*
 * Sets up the offices screen from its layout and adds a toolbar. The companion helpers convert
 * between pixels and dp using the display density: 300 px at density 3.0 gives 100 dp, and 100 dp
 * gives 300 px.
 */
package com.drarolin.lbi.tabs

import android.content.Context
import android.os.Bundle

import com.drarolin.lbi.R
import com.drarolin.lbi.base.ReactNativeViewsActivity

class CountryTab: ReactNativeViewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.country_tab)

        setupToolbar("Our Offices")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        fun dpFromPx(context: Context, px: Float): Float {
            return px / context.resources.displayMetrics.density
        }

        fun pxFromDp(context: Context, dp: Float): Float {
            return dp * context.resources.displayMetrics.density
        }
    }
}

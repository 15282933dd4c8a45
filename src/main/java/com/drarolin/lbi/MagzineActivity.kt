/*
 * Shows the activity_magzine layout under an "E-Brochure" toolbar, adding nothing beyond what
 * ReactNativeViewsActivity provides.
 */
package com.drarolin.lbi

import android.os.Bundle
import com.drarolin.lbi.base.ReactNativeViewsActivity

class MagzineActivity: ReactNativeViewsActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magzine)
        setupToolbar("E-Brochure");
    }
}

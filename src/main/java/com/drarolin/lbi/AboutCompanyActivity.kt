package com.drarolin.lbi

import android.os.Bundle
import com.drarolin.lbi.base.ReactNativeViewsActivity

/**
 * Shows the activity_about_company layout under a "Company" toolbar.
 */
class AboutCompanyActivity : ReactNativeViewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_company)
        setupToolbar("Company")
    }
}

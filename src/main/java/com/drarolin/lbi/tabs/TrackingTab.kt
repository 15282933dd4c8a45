/*
 * Shows the shipments screen, where each of two buttons opens a separate tracking screen. Neither
 * button passes data to the screen it opens, and the screen keeps no state of its own.
 */
package com.drarolin.lbi.tabs

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import com.drarolin.lbi.ContainerTrackingActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.ShipmentTrackingActivity
import com.drarolin.lbi.base.ReactNativeViewsActivity

class TrackingTab : ReactNativeViewsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracking_tab)

        setupToolbar("Shipments")

        // This button opens ShipmentTrackingActivity with a plain intent, so that screen must
        // gather its own input.
        findViewById<RelativeLayout>(R.id.SampleTrackingBtn).setOnClickListener{
            startActivity(Intent(this, ShipmentTrackingActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.ContainerTrackingBtn).setOnClickListener{
            startActivity(Intent(this, ContainerTrackingActivity::class.java))
        }


    }
}

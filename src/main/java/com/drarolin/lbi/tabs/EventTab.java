package com.drarolin.lbi.tabs;

import android.os.Bundle;

import com.drarolin.lbi.R;
import com.drarolin.lbi.base.ReactNativeViewsActivity;

/**
 * Tab activity on the home screen, it performs the functionality to see an event overview.
 */
public class EventTab extends ReactNativeViewsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent ReactNativeViewsActivity setup runs before this tab sets its layout and
        // toolbar.
        super.onCreate(savedInstanceState);

        //set and setup layout/toolbar
        setContentView(R.layout.events_tab_layout);
        setupToolbar("Exhibitions");
    }
}

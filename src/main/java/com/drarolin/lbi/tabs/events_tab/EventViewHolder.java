/*
 * Caches a gallery item's parallax image and title views for EventsRecyclerAdapter, which reads
 * these package-private fields directly on each bind.
 */
package com.drarolin.lbi.tabs.events_tab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;
import com.gjiazhe.scrollparallaximageview.parallaxstyle.VerticalMovingStyle;
import com.drarolin.lbi.R;

/**
 * class used to hold the various views/xml attributes of events list gallery item
 */
public class EventViewHolder extends RecyclerView.ViewHolder{

    ScrollParallaxImageView eventImageView;
    TextView eventTitleTv;

    EventViewHolder(View view){
        super(view);
        eventImageView = view.findViewById(R.id.eventImageView);
        // The parallax style is set once per holder here, so recycled holders keep it and binding
        // only swaps the image.
        eventImageView.setParallaxStyles(new VerticalMovingStyle());
        eventTitleTv = view.findViewById(R.id.eventTitleTv);
    }

}

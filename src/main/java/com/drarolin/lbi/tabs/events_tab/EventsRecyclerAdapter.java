/*
 * Binds EventModel entries to event gallery cards: each holder is inflated from
 * event_gallery_item, and each bind sets its image resource and title from the model at that
 * position.
 */
package com.drarolin.lbi.tabs.events_tab;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarolin.lbi.R;

import java.util.ArrayList;

/**
 * Recycler adapter used to setup the contents of the card gallery
 */
public class EventsRecyclerAdapter extends RecyclerView.Adapter<EventViewHolder>{

    private ArrayList<EventModel> items;

    public EventsRecyclerAdapter(ArrayList<EventModel> itemList){
        // Keeps the caller's list itself, not a copy, so edits to it change what is shown once the
        // adapter is notified; a null list makes getItemCount throw.
        this.items = itemList;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_gallery_item,parent,false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        EventModel em = items.get(position);
        holder.eventImageView.setImageResource(em.getImage());
        holder.eventTitleTv.setText(em.getTitle());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}

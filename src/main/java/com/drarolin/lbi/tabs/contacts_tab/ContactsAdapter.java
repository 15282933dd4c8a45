/*
 * Feeds a RecyclerView with contact rows: onCreateViewHolder inflates contact_item_layout into a
 * ContactViewHolder, onBindViewHolder fills it from the ContactModel at that position, and
 * getItemCount bounds positions by the adapter's own copy of the list. Taps on a row's connect
 * button go to the listener given at construction.
 */
package com.drarolin.lbi.tabs.contacts_tab;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.drarolin.lbi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for recyclerview used to show contacts
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    ArrayList<ContactModel> contacts = new ArrayList<>();
    OnContactClickListener onContactClickListener;

    public ContactsAdapter(List<ContactModel> contacts, OnContactClickListener onContactClickListener) {
        // Copies the elements into a new list, so later adds or removes on the caller's list are
        // not seen here; a null list throws.
        this.contacts.addAll(contacts);
        this.onContactClickListener = onContactClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        ContactModel c = contacts.get(position);

        // The image value is handed to Glide as an Integer, which Glide loads as a resource id;
        // dontAnimate skips Glide's transition when a recycled row is reused.
        Glide.with(holder.itemView.getContext()).load(Integer.valueOf(c.getImage())).dontAnimate().into(holder.getContactItemImage());
        holder.getContactItemName().setText(c.getName());
        holder.getContactItemDesignation().setText(c.getDesignation());
        holder.getContactItemPhone().setText("f3cd");
        holder.getContactItemEmail().setText("f0e0");
        holder.getContactItemTextMsg().setText("f086");
        // The listener captures the model, holder and the position as of this bind, and each bind
        // replaces the previous listener on the recycled button.
        holder.getContactItemConnectBtn().setOnClickListener(v -> onContactClickListener.onContactClick(c, holder, position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface OnContactClickListener{
        void onContactClick(ContactModel model, ContactViewHolder viewHolder, int position);
    }
}

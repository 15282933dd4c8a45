/*
 * Looks up the seven child views of one contact row once, when the holder is created, and hands
 * them out through getters so ContactsAdapter can fill them on every bind without searching the
 * view tree again.
 */
package com.drarolin.lbi.tabs.contacts_tab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolin.lbi.R;
import com.drarolin.lbi.views.FontAwesomeView;

/**
 * view holder for each contact item view
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    /**
     * The three icon fields are typed FontAwesomeView so the adapter can set their text, while the
     * connect button is kept as a plain View because the adapter only attaches a click listener to
     * it.
     */
    private ImageView contactItemImage;
    private TextView contactItemName;
    private TextView contactItemDesignation;
    private FontAwesomeView contactItemPhone;
    private FontAwesomeView contactItemEmail;
    private FontAwesomeView contactItemTextMsg;
    private View contactItemConnectBtn;

    public ContactViewHolder(View itemView) {
        // Each lookup runs against the inflated row passed in; an id absent from that layout
        // leaves its field null, and the matching getter then returns null.
        super(itemView);
        contactItemImage = itemView.findViewById(R.id.contactItemImage);
        contactItemName = itemView.findViewById(R.id.contactItemName);
        contactItemDesignation = itemView.findViewById(R.id.contactItemDesignation);
        contactItemPhone = itemView.findViewById(R.id.contactItemPhone);
        contactItemEmail = itemView.findViewById(R.id.contactItemEmail);
        contactItemTextMsg = itemView.findViewById(R.id.contactItemTextMsg);
        contactItemConnectBtn = itemView.findViewById(R.id.contactItemConnectBtn);
    }

    public ImageView getContactItemImage() {
        return contactItemImage;
    }

    public TextView getContactItemName() {
        return contactItemName;
    }

    public TextView getContactItemDesignation() {
        return contactItemDesignation;
    }

    public FontAwesomeView getContactItemPhone() {
        return contactItemPhone;
    }

    public FontAwesomeView getContactItemEmail() {
        return contactItemEmail;
    }

    public FontAwesomeView getContactItemTextMsg() {
        return contactItemTextMsg;
    }

    public View getContactItemConnectBtn() {
        return contactItemConnectBtn;
    }
}

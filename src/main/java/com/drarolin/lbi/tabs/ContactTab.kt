/*
 * Shows a fixed list of contacts in a horizontal list and opens a profile screen for the contact
 * that is tapped. The activity passes itself to the adapter as the click listener, so the
 * adapter's tap callback arrives in onContactClick. That method puts the chosen model into the
 * intent and animates the tapped row's picture across to the next screen as a shared element.
 */
package com.drarolin.lbi.tabs

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.drarolin.lbi.ContactProfileActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.tabs.contacts_tab.ContactModel
import com.drarolin.lbi.tabs.contacts_tab.ContactViewHolder
import com.drarolin.lbi.tabs.contacts_tab.ContactsAdapter

class ContactTab : ReactNativeViewsActivity(), ContactsAdapter.OnContactClickListener {

    /**
     * It is lateinit and set in onCreate after setContentView, so reading it before then throws.
     */
    lateinit var contactsRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_tab_layout)

        setupToolbar("Contact")
        contactsRecyclerView = findViewById(R.id.contactsRecyclerView)
        // The list is horizontal and not reversed, so the first model appears at the left.
        contactsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The entries are inline and are not unique by person: the same photo and phone can appear
        // twice with different roles and emails, so nothing here may treat a name as a key.
        contactsRecyclerView.adapter = ContactsAdapter(listOf(
                ContactModel("Jordan Reed", "Investments Related", R.drawable.shahzada, "+971 500000001", "invest@company.example", ""),
                ContactModel("Casey Lane", "Overall Sales", R.drawable.amit, "+971 500000002", "info@company.example", ""),
                ContactModel("Taylor Brooks", "Backend Channel Partner", R.drawable.manish, "+971 500000003", "sales.channel@company.example", ""),
                ContactModel("Casey Lane", "Frontend Channel Partner", R.drawable.amit, "+971 500000002", "casey@company.example", ""),
                ContactModel("Morgan Hale", "Sales Meena Region", R.drawable.mounira, "+971 500000004", "northafrica@company.example", ""),
                ContactModel("Riley Stone", "Sales Africa Region", R.drawable.deepak, "+971 500000005", "sales.africa@company.example", ""),
                ContactModel("Avery Quinn", "Sales UAE Region", R.drawable.muhammed, "+971 500000006", "sales.uae@company.example", ""),
                ContactModel("Jamie Cole", "Social & Digital Media", R.drawable.nida, "+971 500000007", "media@mail.example", ""),
                ContactModel("Jamie Cole", "Exhibitions Related", R.drawable.nida, "+971 500000007", "exhibition@company.example", "")
        ), this)

        findViewById<TextView>(R.id.contactOurTeamSubheading).text = resources.getString(R.string.contact_our_team_sub_heading)

    }

    override fun onContactClick(contactModel: ContactModel, contactViewHolder: ContactViewHolder, position: Int) {
        val intent = Intent(this, ContactProfileActivity::class.java)
        // putExtra only accepts a Parcelable or Serializable object, so ContactModel must stay one
        // of these for this line to compile.
        intent.putExtra(ContactProfileActivity.EXTRA_CONTACT, contactModel)

        // The !! throws if the tapped image has no transition name. The scene transition uses that
        // name to pair this view with the matching view on the next screen.
        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, contactViewHolder.contactItemImage, ViewCompat.getTransitionName(contactViewHolder.contactItemImage)!!)

        startActivity(intent, compat.toBundle())
    }
}

/*
 * Shows the user's chat contacts as a list and opens the message screen for whichever contact is
 * tapped. onViewCreated gives the adapter the fragment's own allContacts list and then starts an
 * asynchronous request, with the fragment itself as the callback. onResponse refills that same
 * list in place and tells the adapter to redraw, so the fragment and adapter share one list
 * instance. onFailure only hides the progress bar. Each row is filled by
 * ContactsViewHolder.onBind, which also routes the row's clicks back to the fragment's lambda.
 */
package com.drarolin.lbi.chat.tabs

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.drarolin.lbi.ChatMessagesActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.requireView
import com.drarolin.lbi.models.LbiUser
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatContacts: ChatBaseFragment(), Callback<Api.ContactsResponse> {
    override fun onFailure(call: Call<Api.ContactsResponse>?, t: Throwable?) {
        // The null-checked view lets a failure that arrives after the view is destroyed do
        // nothing; the list keeps its previous contents and no message is shown.
        view?.findViewById<ProgressBar>(R.id.loadingProgressbar)?.visibility = View.GONE
    }

    override fun onResponse(call: Call<Api.ContactsResponse>?, response: Response<Api.ContactsResponse>?) {
        // The view is gone when the screen was left first; a new view asks again.
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.loadingProgressbar).visibility = View.GONE
        // A null response or a null body, which Retrofit gives for error statuses, leaves the list
        // unchanged.
        response?.body()?.let {
            // The list the adapter holds is emptied and refilled rather than replaced; assigning a
            // new list here would leave the adapter showing the old one.
            allContacts.clear()
            allContacts.addAll(it.data)
            requireView().findViewById<RecyclerView>(R.id.contactsList).adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Assigned in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: Api


    init {
        // Runs at construction, before any view exists.
        setTitle("Contacts")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_contacts, container,false)
    }

    /**
     * This is the one list instance handed to ContactsAdapter; its contents are swapped on each
     * successful response.
     */
    private val allContacts = ArrayList<LbiUser>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        api = Api()
        // Passing an empty selected list means no row gets the highlight here; the click handler
        // ignores the position and sends the contact under the "chatContact" extra.
        requireView().findViewById<RecyclerView>(R.id.contactsList).adapter = ContactsAdapter(allContacts, listOf()) { contact: LbiUser, _ ->
            val i = Intent(activity, ChatMessagesActivity::class.java)
            i.putExtra("chatContact", contact)
            startActivity(i)
        }
        requireView().findViewById<RecyclerView>(R.id.contactsList).layoutManager = LinearLayoutManager(context)

        // A new request is made on every view creation, for example when the fragment's view is
        // rebuilt.
        api.defaultService.getContacts().enqueue(this)

    }


    class ContactsAdapter(private val contacts: List<LbiUser>, private val selected: List<LbiUser>, private val onItemClick: (LbiUser, Int) -> Unit): RecyclerView.Adapter<ContactsViewHolder>(){

        override fun getItemCount() = contacts.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
            val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.contact_list_item, parent, false)
            return ContactsViewHolder(itemLayoutView)
        }

        override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
            holder.onBind(contacts[position], selected, onItemClick, position)
        }
    }

    class ContactsViewHolder(itemLayoutView: View): RecyclerView.ViewHolder(itemLayoutView){
        val img: CircleImageView = itemView.findViewById(R.id.dialogAvatar)
        val nameTv: TextView = itemView.findViewById(R.id.dialogName)
        val companyTv: TextView = itemView.findViewById(R.id.dialogLastMessage)
        val countryTv: TextView = itemView.findViewById(R.id.dialogCountryTv)

        fun onBind(contact: LbiUser, selected: List<LbiUser>, onItemClick: (LbiUser, Int) -> Unit, position: Int) {
            // The listener is set again on each bind because recycled rows keep their old one; the
            // position is captured at bind time.
            itemView.setOnClickListener { onItemClick.invoke(contact, position) }
            // Resetting to white first keeps a recycled row that was highlighted from keeping the
            // selected colour.
            itemView.setBackgroundColor(itemView.resources.getColor(R.color.white))
            // Matching is by id, not object equality; the ids of the selected list are remapped on
            // each bind.
            if (contact.id in selected.map { it.id }) {
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.dividerColor))
            }
            // With no image URL, the drawable named "user" is looked up by name; both branches
            // request a 100×100 size.
            if (contact.image == null) {
                // just load image from drawable
                Glide.with(itemView.context)
                        .load(itemView.context.resources.getIdentifier("user", "drawable", itemView.context?.packageName))
                        .override(100, 100)
                        .into(img)
            } else {
                // just download the image
                Glide.with(itemView.context)
                        .load(contact.image)
                        .override(100, 100)
                        .into(img)
            }
            nameTv.text = contact.fullName
            companyTv.text = contact.company
            countryTv.text = contact.country
        }
    }

}

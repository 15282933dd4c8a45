/*
 * Lets the user pick contacts from a server-fetched list and shows each pick in a horizontal strip
 * above it, leaving subclasses to supply the limit, filter, validation and completion handler.
 * Both adapters read the same selectedContacts list, so every change made through one adapter is
 * followed by a notify on the other. The activity is its own Retrofit callback: the contacts
 * request is queued at the end of onCreate, and onResponse fills allContacts only with entries
 * that filterContactList accepts.
 */
package com.drarolin.lbi.base

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.drarolin.lbi.R
import com.drarolin.lbi.chat.tabs.ChatContacts
import com.drarolin.lbi.models.LbiUser

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_add_group_members.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class MembersSelectionActivity: BaseActivity(), Callback<Api.ContactsResponse> {
    val api = Api()

    private val allContacts = ArrayList<LbiUser>()
    /**
     * Handed by reference to both adapters, so reassigning this var would leave them showing the
     * old list; mutate it in place instead.
     */
    var selectedContacts = ArrayList<LbiUser>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group_members)
        setupToolbar("Select Members")

        selectedMembersList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Tapping a chip removes that contact by equality lookup, then refreshes the whole
        // contacts list so its selected state there is cleared too.
        val adapter = SelectedMemberAdapter(selectedContacts) { contact, i, adapter ->
            val removeIndex = selectedContacts.indexOf(contact)
            selectedContacts.removeAt(removeIndex)
            adapter.notifyItemRemoved(removeIndex)

            contactsList.adapter?.notifyDataSetChanged()
        }

        selectedMembersList.adapter = adapter

        contactsList.adapter = ChatContacts.ContactsAdapter(allContacts, selectedContacts) { contact, i ->
            // The subclass decides whether another contact may be selected
            val isValid = onContactSelect(contact)
            // The subclass check runs before the toggle, so a false result leaves both lists and
            // both adapters untouched.
            if(isValid == false) {
                toast("You cannot add more than ${limitToSelect()} contacts!", this)
                return@ContactsAdapter
            }

            contactsList.adapter?.notifyItemChanged(i)
            // Membership is tested by id, while removal below finds the entry through indexOf,
            // which relies on LbiUser equality. For example, adding a third contact inserts at
            // index 2 and scrolls the strip to it.
            if (selectedContacts.map { it.id }.contains(contact.id) == false) {
                selectedContacts.add(contact)
                adapter.notifyItemInserted(selectedContacts.size - 1)
                selectedMembersList.scrollToPosition(selectedContacts.size - 1)
            } else {
                val removeIndex = selectedContacts.indexOf(contact)
                selectedContacts.removeAt(removeIndex)
                adapter.notifyItemRemoved(removeIndex)
            }
        }
        contactsList.layoutManager = LinearLayoutManager(this)

        // Queued only after both adapters are attached, because onResponse notifies
        // contactsList.adapter with !!.
        api.defaultService.getContacts().enqueue(this)
        addMemberDoneBtn.setOnClickListener {
            onMembersSelectionDone(selectedContacts)
        }
    }

    abstract fun limitToSelect(): Int
    abstract fun onMembersSelectionDone(contacts: List<LbiUser>)
    abstract fun onContactSelect(contact: LbiUser): Boolean
    abstract fun filterContactList(contact: LbiUser): Boolean

    /**
     * Only the spinner is hidden, so the contacts list stays as it was, empty on first load.
     */
    override fun onFailure(call: Call<Api.ContactsResponse>?, t: Throwable?) {
        loadingProgressbar.visibility = View.GONE
    }

    override fun onResponse(call: Call<Api.ContactsResponse>?, response: Response<Api.ContactsResponse>?) {
        loadingProgressbar.visibility = View.GONE
        // A null response or body, which Retrofit gives for non-2xx replies, keeps the current
        // contacts.
        val resp = response?.body() ?: return

        // Clearing first makes a repeated response replace the list instead of appending
        // duplicates.
        allContacts.clear()
        allContacts.addAll(
                resp.data.filter {
                    filterContactList(it)
                }
        )
        contactsList.adapter!!.notifyDataSetChanged()
    }

    class SelectedMembersViewHolder(itemLayoutView: View): RecyclerView.ViewHolder(itemLayoutView){
        val img = itemView.findViewById<CircleImageView>(R.id.memDp)
        val nameTv = itemView.findViewById<TextView>(R.id.memName)
        fun onBind(
                contact: LbiUser,
                onItemClick: (LbiUser, Int, SelectedMemberAdapter) -> Unit,
                position: Int,
                adapter: SelectedMemberAdapter
        ) {
            // The position is captured at bind time and can go stale once later rows shift after
            // notifyItemRemoved; the removal callback looks up the contact instead.
            itemView.setOnClickListener {
                onItemClick(contact, position, adapter)
            }
            // With no image URL, a drawable named "user" is looked up by name; both branches use
            // the same placeholder and 100x100 size.
            if(contact.image == null)
                Glide.with(itemView.context).load(itemView.context.resources.getIdentifier("user", "drawable", itemView.context?.packageName)).placeholder(imageLoaderDrawable(img.context)).override(100,100).into(img)
            else{
                Glide.with(itemView.context).load(contact.image).placeholder(imageLoaderDrawable(img.context)).override(100,100).into(img)
            }
            nameTv.text = contact.fname
        }
    }

    /**
     * Reads the caller's list live, so the caller must notify after each mutation.
     */
    class SelectedMemberAdapter(
            private val contacts: List<LbiUser>,
            private val onItemClick: (LbiUser, Int, SelectedMemberAdapter) -> Unit
    ): RecyclerView.Adapter<SelectedMembersViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMembersViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.group_selected_member_list_item, parent, false)
            return SelectedMembersViewHolder(view)
        }

        override fun getItemCount(): Int {
            return contacts.size
        }

        override fun onBindViewHolder(holder: SelectedMembersViewHolder, position: Int) {
            holder.onBind(contacts[position], onItemClick, position, this)
        }

    }
}

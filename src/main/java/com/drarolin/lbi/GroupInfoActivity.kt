/*
 * Shows a chat group's title, product name and image, and member list, taken from a GroupInfo
 * passed in the "chatListItem" extra. A user whose isMaster is not false can rename the group,
 * remove other members, and open the add-members screen. Renames and removals are written to the
 * Firebase Realtime Database and copied into the local group and list. Removing a member first
 * deletes the chat entry under that user's node, then the entry in the group's users. The local
 * list and adapter change only after both deletes succeed. The possibly changed group goes back to
 * the caller with RESULT_OK on back press, or comes from the add-members screen when it returns
 * successfully.
 */
package com.drarolin.lbi

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.GROUP_ADD_MEM
import com.drarolin.lbi.base.confirm
import com.drarolin.lbi.base.loadImageUrl
import com.drarolin.lbi.base.prompt
import com.drarolin.lbi.base.showProgressDialog
import com.drarolin.lbi.base.toArrayList
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.chat.models.GroupInfo
import com.drarolin.lbi.models.LbiUser
import kotlinx.android.synthetic.main.activity_group_info_activity.*

class GroupInfoActivity : BaseActivity() {
    // Null when the extra is absent or of another type; the ?. chains then leave the title and
    // detail null and the member list empty.
    private var group: GroupInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null for a wrong type instead of throwing ClassCastException.
        group = intent.getSerializableExtra("chatListItem") as? GroupInfo

        setContentView(R.layout.activity_group_info_activity)

        setupToolbar("Group Info")
        // != false treats a null CURRENT_USER or null isMaster like a master, so only an explicit
        // false hides the rename action.
        if (CURRENT_USER?.isMaster != false) {
            groupNameEditBtn.setOnClickListener {
                prompt(
                    "Edit Group Name",
                    { d: DialogInterface, v: EditText ->
                        if (v.text.isEmpty()) {
                            // Returning before dismiss keeps the prompt open so the user can
                            // retry.
                            toast("Please Enter a Group Name!", this)
                            return@prompt
                        }
                        d.dismiss()
                        // Updating the local object lets onBackPressed return the new title to the
                        // caller.
                        group?.title = v.text.toString()

                        // Only the title child is written, so other group fields in the database
                        // stay as they are.
                        FirebaseDatabase.getInstance().getReference("chat/groupInfo/${group?.conversationId}/title")
                            .setValue(group?.title)
                        groupNameTv.text = v.text.toString()
                    },
                    { d: DialogInterface ->
                        d.dismiss()
                    },
                    "Enter Group Name",
                    group?.title ?: ""
                ).show()
            }
        }

        groupNameTv.text = group?.title
        groupDetailTv.text = group?.product?.Product_Name
        // The null check guards the !! below, which reads the same property again.
        if (group?.product?.Product_Image != null) {
            groupIcon.loadImageUrl(group?.product?.Product_Image!!)
        }

        groupMembersList.layoutManager = LinearLayoutManager(this)

        // Copies the users map's values into a mutable list in the map's iteration order; removals
        // later edit this list, which the adapter shares.
        val groupUsers = group?.users?.values?.toTypedArray()?.toArrayList()

        // Local classes are used so the adapter can inflate rows with this@GroupInfoActivity as
        // context.
        class MembersViewHolder(iv: View) : RecyclerView.ViewHolder(iv) {
            val memDp: ImageView = iv.findViewById(R.id.memDp)
            val memName: TextView = iv.findViewById(R.id.memName)
            val memCountry: TextView = iv.findViewById(R.id.memCountry)

            fun bind(member: LbiUser, pos: Int, onItemClick: (LbiUser, Int) -> Unit) {
                if (member.image != null) {
                    memDp.loadImageUrl(member.image)
                } else {
                    memDp.loadImageUrl(R.drawable.user)
                }
                memName.text = member.fullName
                memCountry.text = member.country
                itemView.setOnClickListener {
                    // adapterPosition is read at click time, so after earlier removals the handler
                    // gets the row's current index rather than the index from binding.
                    onItemClick(member, adapterPosition)
                }
            }
        }

        class MembersAdapter(val members: ArrayList<LbiUser>, val onItemClick: (LbiUser, Int) -> Unit) :
            RecyclerView.Adapter<MembersViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder {
                val view =
                    LayoutInflater.from(this@GroupInfoActivity).inflate(R.layout.group_member_list_item, parent, false)

                return MembersViewHolder(view)
            }

            override fun getItemCount(): Int {
                return members.size
            }

            override fun onBindViewHolder(holder: MembersViewHolder, position: Int) {
                holder.bind(members[position], position, onItemClick)
            }
        }

        // An empty list stands in when the group or its users are null, so the adapter never holds
        // null.
        groupMembersList.adapter =
            MembersAdapter(groupUsers ?: arrayListOf()) { member, position ->
                if (CURRENT_USER?.isMaster == false) {
                    return@MembersAdapter
                }
                if (member.id == CURRENT_USER?.id) {
                    toast("You cannot remove yourself!", this)
                    return@MembersAdapter
                }
                confirm("Are you sure to remove ${member.fullName} from ${group?.title} ?", {
                    val pd = this.showProgressDialog(false)
                    // The user's chat reference is deleted first; the group entry is deleted only
                    // inside its success callback.
                    FirebaseDatabase.getInstance()
                        .getReference("chat/users/user-${member.id}/chats/${group?.conversationId}")
                        .removeValue()
                        .addOnCompleteListener { userChatRemove ->
                            if (userChatRemove.isSuccessful) {
                                // If this second delete fails, a toast shows the error and the
                                // local list stays unchanged.
                                FirebaseDatabase.getInstance()
                                    .getReference("chat/groupInfo/${group?.conversationId}/users/user-${member.id}")
                                    .removeValue()
                                    .addOnCompleteListener { groupUserRemove ->
                                        if (groupUserRemove.isSuccessful) {
                                            pd.dismiss()
                                            // the member list was built from the users map, so the key index matches the list index
                                            if (groupUsers != null)
                                                // For keys user-a, user-b, user-c, removing user-b
                                                // finds index 1 and removes list element 1.
                                                groupUsers.removeAt(group?.users?.keys?.indexOf("user-${member.id}")!!)
                                            // This runs after the index lookup, because removing
                                            // the key first would make indexOf return -1.
                                            group?.users?.remove("user-${member.id}")
                                            // The position comes from the click callback, and
                                            // groupUsers has already lost that element, so the
                                            // count the adapter reports matches.
                                            groupMembersList.adapter?.notifyItemRemoved(position)
                                        } else {
                                            pd.dismiss()
                                            toast("Failed ${groupUserRemove.exception?.message}", this)
                                        }
                                    }
                            } else {
                                pd.dismiss()
                                toast("Failed ${userChatRemove.exception?.message}", this)
                            }
                        }
                }, { d: DialogInterface ->
                    d.dismiss()
                }).show()
            }


        if (CURRENT_USER?.isMaster == false) {
            // Only an explicit non-master loses the add button; a null user or flag keeps it.
            addMemberBtn.visibility = View.GONE
        } else {
            addMemberBtn.setOnClickListener {
                // The group goes along so the add screen can act on it; its reply comes back
                // through onActivityResult with GROUP_ADD_MEM.
                startActivityForResult(Intent(this, GroupAddMembers::class.java).apply {
                    putExtra("chatListItem", group)
                }, GROUP_ADD_MEM)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GROUP_ADD_MEM matches the add-members launch. Its group is passed back to the caller
        // and this screen closes.
        if (requestCode == GROUP_ADD_MEM && resultCode == Activity.RESULT_OK) {

            // Other request or result codes fall through, and this screen stays open.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("chatListItem", data?.getSerializableExtra("chatListItem") as? GroupInfo)
            })
            finish()
        }
    }

    override fun onBackPressed() {
        // The result is RESULT_OK even if nothing changed, so the caller always receives the
        // current group, including renames and removals.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("chatListItem", group)
        })
        finish()
    }
}

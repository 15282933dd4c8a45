/*
 * Lets the user pick contacts to add to an existing chat group, writes each pick under that
 * group's users node in Firebase Realtime Database, then reads the whole group back and returns it
 * to the caller. The group arrives as the serialized "chatListItem" extra in onCreate. That must
 * happen before filterContactList runs, since filtering reads it. Completion listeners count the
 * finished writes, and the last one triggers a single read whose result becomes the activity
 * result.
 */
package com.drarolin.lbi

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import com.drarolin.lbi.base.showProgressDialog

class GroupAddMembers : com.drarolin.lbi.base.MembersSelectionActivity() {

    lateinit var group: com.drarolin.lbi.chat.models.GroupInfo;
    lateinit var pd : ProgressDialog;

    override fun filterContactList(contact: com.drarolin.lbi.models.LbiUser): Boolean {
        // Hides anyone already in the group by comparing ids against every value in group.users,
        // so a contact with id 42 is listed only if no member has id 42.
        return !group.users.map { it.value.id }.contains(contact.id)
    }

    override fun onContactSelect(contact: com.drarolin.lbi.models.LbiUser): Boolean {
        return true
    }

    override fun limitToSelect(): Int {
        return 0;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle("Add members")
        group = intent.getSerializableExtra("chatListItem") as com.drarolin.lbi.chat.models.GroupInfo;
        pd = showProgressDialog()
    }

    override fun onMembersSelectionDone(contacts: List<com.drarolin.lbi.models.LbiUser>) {
        pd.show()
        // Counts completed writes, failed or successful, because addOnCompleteListener fires
        // either way.
        var itemCountChecked : Int = 0;
        for (contact in contacts) {
            val db = com.google.firebase.database.FirebaseDatabase.getInstance()
            val ref = db.getReference("chat").child("groupInfo")
            // The child key is "user-" plus the id, so adding id 42 writes
            // chat/groupInfo/<conversationId>/users/user-42, and writing the same contact again
            // replaces that child instead of adding a second one.
            ref.child(group.conversationId).child("users").child("user-" + contact.id).setValue(contact)
                    .addOnCompleteListener  {
                        itemCountChecked++

                        // Once every selected member has been written, reload the group and return it
                        if(itemCountChecked >= contacts.size) {
                            // Reads the group node once rather than keeping a listener attached,
                            // so later changes do not fire this callback again.
                            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("chat/groupInfo/" + group.conversationId)
                                    .addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
                                        override fun onDataChange(gInfoSnap: com.google.firebase.database.DataSnapshot) {
                                            val extra = android.content.Intent()
                                            // Returns the refreshed group under the same
                                            // "chatListItem" key it came in with, so the caller
                                            // can read it back the same way.
                                            extra.putExtra("chatListItem", gInfoSnap.getValue(com.drarolin.lbi.chat.models.GroupInfo::class.java))
                                            setResult(Activity.RESULT_OK, extra)
                                            pd.dismiss()
                                            finish()
                                        }

                                        override fun onCancelled(p0: com.google.firebase.database.DatabaseError) {
                                            setResult(Activity.RESULT_CANCELED)
                                            finish()
                                        }
                                    })
                        }
                    }
        }
    }
}

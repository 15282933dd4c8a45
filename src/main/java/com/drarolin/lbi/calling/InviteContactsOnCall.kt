/*
 * Lets the user pick contacts to invite to a conference and returns them as a JSON array in the
 * "contacts" extra. The caller supplies "canSelectMore", "maxSelection" and "excludeContacts"
 * (user ids). Contacts whose id is in "excludeContacts" are hidden from the list. The screen's own
 * back button returns RESULT_OK with an empty array, and system back returns RESULT_CANCELED.
 */
package com.drarolin.lbi.calling

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import com.drarolin.lbi.base.MembersSelectionActivity
import com.drarolin.lbi.base.showProgressDialog
import com.drarolin.lbi.base.toJson
import com.drarolin.lbi.models.LbiUser

class InviteContactsOnCall:MembersSelectionActivity(){
    private var pd:ProgressDialog?=null
    override fun onContactSelect(contact: LbiUser): Boolean {
        // Selection is allowed only while the count is below "canSelectMore"; a missing extra
        // defaults to 0, which blocks every selection. A selected contact can always be taken off.
        return if(selectedContacts.size < intent.getIntExtra("canSelectMore",0) || selectedContacts.contains(contact)){
            true
        }else{
            false
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle("Invite to conference")
        pd = showProgressDialog()
        backBtn?.setOnClickListener {
            // Unlike system back, this returns RESULT_OK with an empty array, so the caller gets a
            // result without any contacts.
            intent.putExtra("contacts", emptyArray<LbiUser>().toJson())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

    }

    override fun onMembersSelectionDone(contacts: List<LbiUser>) {
        intent.putExtra("contacts", contacts.toTypedArray().toJson())
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun filterContactList(contact: LbiUser): Boolean {
        // Each excluded id is wrapped in an LbiUser carrying only that id, so contains compares
        // through LbiUser's equals.
        val alreadySelected = (intent.getSerializableExtra("excludeContacts") as Array<Int>).map {
                contactID -> LbiUser().apply { id=contactID }
        }
        return if(alreadySelected.contains(contact)){
            false
        }else{
            true
        }
    }

    override fun limitToSelect(): Int {
        // Without the extra the limit is 0.
        return intent.getIntExtra("maxSelection",0)
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED,intent)
        super.onBackPressed()
    }

}

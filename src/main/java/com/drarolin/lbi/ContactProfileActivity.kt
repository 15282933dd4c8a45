/*
 * Shows one contact passed in as a serialized extra, with its photo, name, designation, phone and
 * email, and buttons to dial, compose an email or send a connect message to the backend. The
 * contact is read once in onCreate, and every click handler reads it from the contact field, so it
 * must be set before any listener can fire. The enter transition is postponed and restarted from
 * either Glide callback, so it waits until the photo has loaded or failed.
 */
package com.drarolin.lbi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.loopeer.shadow.ShadowView
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.showProgressDialog
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.tabs.contacts_tab.ContactModel
import com.drarolin.lbi.views.CustomFontTextView
import kotlinx.android.synthetic.main.activity_contact_profile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactProfileActivity : ReactNativeViewsActivity() {
    companion object {
        /**
         * Intent extra key. The caller must put a Serializable ContactModel under it, because
         * onCreate casts it without a null check.
         */
        val EXTRA_CONTACT = "CONTACT_OBJ"
    }

    private var contactItemImage: ImageView? = null
    private var contactItemName: TextView? = null
    private var contactItemDesignation: TextView? = null
    /**
     * Set from the intent in onCreate, so reading it before then throws.
     */
    lateinit var contact: ContactModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_profile)
        contact = intent.getSerializableExtra(EXTRA_CONTACT) as ContactModel
        setupToolbar(contact.designation ?: "")

        // These views are looked up after setContentView so that they exist. The later !! uses
        // depend on the layout having these ids.
        contactItemImage = findViewById(R.id.contactItemImage)
        contactItemName = findViewById(R.id.contactItemName)
        contactItemDesignation = findViewById(R.id.contactItemDesignation)

        // Hold the shared element transition until the image has loaded (or failed)
        supportPostponeEnterTransition()
        Glide.with(this)
                .load(contact.image)
                .dontAnimate()
                .listener(object : RequestListener<Int, GlideDrawable> {
                    override fun onException(e: Exception, model: Int?, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                        supportStartPostponedEnterTransition()
                        // Returning false lets Glide carry on with its default handling and update
                        // the target. The same holds for the success callback below.
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable, model: Int?, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        supportStartPostponedEnterTransition()
                        return false
                    }

                })
                .into(contactItemImage!!)

        contactItemName!!.text = contact.name
        contactItemDesignation!!.text = contact.designation
        (findViewById(R.id.callTextView) as CustomFontTextView).text = contact.phone
        (findViewById(R.id.emailTv) as CustomFontTextView).text = contact.email

        (findViewById(R.id.callBtn) as ShadowView).setOnClickListener {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call itself.
            callIntent.data = Uri.parse("tel:${contact.phone}")
            startActivity(callIntent)
        }

        (findViewById(R.id.emailBtn) as ShadowView).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            // The bare mailto: URI limits the chooser to email apps. The recipient and the
            // subject, which is the designation, go in as extras.
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(contact.email))
            intent.putExtra(Intent.EXTRA_SUBJECT, contact.designation)
            startActivity(Intent.createChooser(intent, "Email via..."))
        }

        (findViewById(R.id.contactItemConnectBtn) as ShadowView).setOnClickListener {
            // Both callbacks dismiss this dialog, so either outcome of the request closes it.
            val progress = showProgressDialog(false)
            // Missing user or contact fields are sent as empty strings instead of nulls. The
            // message is whatever contactMsgEt holds when the button is pressed.
            Api().defaultService.submitContact(CURRENT_USER?.fullName ?: "", CURRENT_USER?.email ?: "", CURRENT_USER?.phone ?: "", contactMsgEt.text.toString(), contact.email ?: "", contact.name ?: "").enqueue(object : Callback<Api.ResponseString> {
                override fun onFailure(call: Call<Api.ResponseString>?, t: Throwable?) {
                    progress.dismiss()
                    toast("Error while submitting", this@ContactProfileActivity)
                }

                // Retrofit calls onResponse for any HTTP reply. An error status has no body and keeps
                // the typed message; otherwise the fallback text is used when the message is null.
                override fun onResponse(call: Call<Api.ResponseString>?, response: Response<Api.ResponseString>?) {
                    progress.dismiss()
                    if (response?.body() == null) {
                        toast("Error while submitting", this@ContactProfileActivity)
                        return
                    }
                    toast(response.body()?.message ?: "Submitted Successfully!", this@ContactProfileActivity)
                    contactMsgEt.setText("")
                }
            })
        }
    }
}

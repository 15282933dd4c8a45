/*
 * Collects a name, email, contact number, one of three partner types and a message, then posts
 * them through the Api service. Each check runs only if the checks before it passed, so only the
 * first empty field is flagged. A failed type check puts its error on the first radio button, and
 * the group listener clears that error once a type is picked. A modal progress dialog covers the
 * request and is dismissed in both callbacks.
 */
package com.drarolin.lbi.tabs

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup

import com.loopeer.shadow.ShadowView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.clearAllEt
import com.drarolin.lbi.base.str
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.base.validateEmpty
import com.drarolin.lbi.base.ReactNativeViewsActivity

import kotlinx.android.synthetic.main.partner_tab.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Partner form. It checks the fields in a fixed order, posts them, then resets the form when an
 * answer body arrives (a failed request or an error status keeps it).
 */
class PartnerWithUsTab : ReactNativeViewsActivity() {

    /**
     * It is built once in onCreate and reused for every submit. Because it cannot be cancelled,
     * the screen stays blocked until a callback dismisses it.
     */
    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.partner_tab)

        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Processing... Please wait")

        setupToolbar("Partner")

        findViewById<ShadowView>(R.id.submitBtn).setOnClickListener{
                if (nameEt.validateEmpty()) {
                    if (emailEt.validateEmpty()) {
                        // The && short-circuits, so when the number is empty validateType never
                        // runs and the type error is not shown yet.
                        if (contactNoEt.validateEmpty() && validateType()) {
                            if (messageEt.validateEmpty()) {
                                submitForm()
                            }
                        }
                    }
                }

        }

        findViewById<RadioGroup>(R.id.types).setOnCheckedChangeListener { _, i ->
            if (i >= 0) {
                findViewById<RadioButton>(R.id.factoryType).error = null
            }
        }

    }

    private fun validateType(): Boolean {
        // The old error is cleared first, so a valid choice never keeps a stale message.
        findViewById<RadioButton>(R.id.factoryType).error = null
        if (findViewById<RadioGroup>(R.id.types).checkedRadioButtonId == -1) {
            findViewById<RadioButton>(R.id.factoryType).error = "Please select one of them"
        }

        return findViewById<RadioGroup>(R.id.types).checkedRadioButtonId != -1
    }

    private fun submitForm() {
        // This maps each radio button's view id to its str() value, and the group's checked id
        // picks the type that is sent. The !! below relies on validateType having confirmed that
        // one of these three buttons is checked.
        val radios = mapOf(
                findViewById<RadioButton>(R.id.factoryType).id to findViewById<RadioButton>(R.id.factoryType).str(),
                findViewById<RadioButton>(R.id.investorType).id to findViewById<RadioButton>(R.id.investorType).str(),
                findViewById<RadioButton>(R.id.salesType).id to findViewById<RadioButton>(R.id.salesType).str()
        )

        progressDialog.show()

        Api().defaultService.postPartnerForm(nameEt.str(), emailEt.str(), contactNoEt.str(), radios[findViewById<RadioGroup>(R.id.types).checkedRadioButtonId]!!, messageEt.str())
                .enqueue(object: Callback<Api.Response> {
            override fun onFailure(call: Call<Api.Response>?, t: Throwable?) {
                progressDialog.dismiss()
                toast("Error while submitting", this@PartnerWithUsTab)
                Log.e("Error", t?.message.toString())
            }

            override fun onResponse(call: Call<Api.Response>?, res: Response<Api.Response>?) {
                progressDialog.dismiss()
                Log.e("eres", res?.body().toString())

                // An error status has no body: the form keeps what was typed.
                if (res?.body() == null) {
                    toast("Error while submitting", this@PartnerWithUsTab)
                    return
                }
                // The body was checked just above, so this !! can only fail if the message inside
                // it is null.
                toast(res.body()?.message!!, this@PartnerWithUsTab)
                clearAllEt(nameEt, emailEt, contactNoEt, messageEt)
                findViewById<RadioGroup>(R.id.types).clearCheck()
            }

        })
    }

}

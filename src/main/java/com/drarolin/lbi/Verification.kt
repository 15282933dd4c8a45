/*
 * Collects and checks a phone number through a country picker tied to the number field, then opens
 * VerificationCodeActivity. It passes the full number with its plus sign and the country name as
 * extras under the companion keys. A user who is signed in and whose "profileCreated" preference
 * is true skips straight to MainActivity. Push subscription through OneSignal is turned off while
 * on this screen.
 */
package com.drarolin.lbi

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.onesignal.OneSignal
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.ProgressDialogBuilder
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.base.validateEmpty
import kotlinx.android.synthetic.main.activity_verification.*
import java.io.Serializable

class Verification : BaseActivity(), Serializable {
    private var progressDialog: ProgressDialog? = null
    private lateinit var sharedPref: SharedPreferences

    /**
     * Extra keys shared between this screen and the activity that receives the number.
     */
    companion object {
        val COMPLETE_PHONE_NUMBER_KEY = "VerifiableNumber"
        val COMPLETE_COUNTRY_KEY = "VerifiableCountry"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        OneSignal.setSubscription(false)
        sharedPref = getSharedPreferences("VerificationData", Context.MODE_PRIVATE)
        // Registering the field lets isValidFullNumber and fullNumberWithPlus combine the typed
        // digits with the selected country code.
        countryPicker.registerCarrierNumberEditText(verificationPhoneEt)
        countryPicker.detectSIMCountry(true)
        countryPicker.detectLocaleCountry(true)
        countryPicker.detectNetworkCountry(true)


        // Both conditions are needed; a signed-in user without the flag stays here to verify
        // again.
        if (auth.currentUser != null) {
            if (sharedPref.getBoolean("profileCreated", false)) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                // Returning skips the button setup for an activity that is already finishing.
                return
            }
        }

        progressDialog = ProgressDialogBuilder(this).message("Please wait...").cancelable(false)


        verifyBtn.setOnClickListener {
            // The empty-field check runs before the picker's validity check, so a blank field
            // never reaches the toast.
            if (!verificationPhoneEt.validateEmpty()) return@setOnClickListener
            if (!countryPicker.isValidFullNumber) {
                toast("Please enter a valid number", this)
                return@setOnClickListener
            }
            val phoneIntent = Intent(this, VerificationCodeActivity::class.java)
            phoneIntent.putExtra(Verification.COMPLETE_PHONE_NUMBER_KEY, countryPicker.fullNumberWithPlus)
            phoneIntent.putExtra(Verification.COMPLETE_COUNTRY_KEY, countryPicker.selectedCountryName)
            startActivity(phoneIntent)
        }

    }

}

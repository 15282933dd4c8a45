/*
 * Drives phone-number verification: it reads the full number from the launching intent, asks
 * Firebase phone auth to send a code, and signs in with either the code the user types or a
 * credential Firebase completes itself. The callbacks object stores the verification ID that typed
 * codes need, dismisses the blocking progress dialog, and reveals a resend control when
 * auto-retrieval times out. After sign-in, OneSignal subscription is enabled and the profile step
 * starts with the current user's phone number and the intent's country.
 */
package com.drarolin.lbi

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.onesignal.OneSignal
import com.raycoarana.codeinputview.CodeInputView
import com.drarolin.lbi.base.ProgressDialogBuilder
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.signInWithPhoneAuthCredential
import com.drarolin.lbi.base.startVerificationProfile
import com.drarolin.lbi.calling.hide
import com.drarolin.lbi.calling.setTimeout
import com.drarolin.lbi.calling.show
import java.util.concurrent.TimeUnit

class VerificationCodeActivity: ReactNativeViewsActivity() {
  /**
   * Null until onCodeSent stores it; completed input is ignored while it is null.
   */
  private var verificationId: String? = null
  private var completeNumber: String? = null
  private lateinit var verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

  private lateinit var progressDialog: ProgressDialog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.verification_code_activity)

    progressDialog = ProgressDialogBuilder(this@VerificationCodeActivity).message("Please wait...").cancelable(false)
    progressDialog.show()
    completeNumber = intent.getStringExtra(Verification.COMPLETE_PHONE_NUMBER_KEY)

    // The intent must carry the phone-number extra, or the !! throws here.
    setupToolbar(completeNumber!!)

    // Must run before initPhoneAuth, which passes the lateinit callbacks; in the other order that
    // access throws.
    setupAuthCallbacks()
    initPhoneAuth(completeNumber!!)

    // Hides itself and restarts verification; onCodeAutoRetrievalTimeOut shows it again.
    findViewById<TextView>(R.id.resendControl).setOnClickListener {
      hide(it)
      initPhoneAuth(completeNumber!!)
    }

    findViewById<CodeInputView>(R.id.codeInput).addOnCompleteListener {
        if (verificationId == null) return@addOnCompleteListener
        progressDialog.show()
        val country = intent.getStringExtra(Verification.COMPLETE_COUNTRY_KEY)
        // The three lambdas dismiss the dialog, go on to the profile step, or clear and unlock the
        // input and show an error toast.
        signInWithPhoneAuthCredential(this@VerificationCodeActivity, FirebaseAuth.getInstance(), PhoneAuthProvider.getCredential(verificationId!!, it),
          {
           progressDialog.dismiss()
          }, {
          OneSignal.setSubscription(true)
            val phoneNum = FirebaseAuth.getInstance().currentUser!!.phoneNumber!!
            startVerificationProfile(this@VerificationCodeActivity, phoneNum, country)
          }, {
          findViewById<CodeInputView>(R.id.codeInput).code = ""
          findViewById<CodeInputView>(R.id.codeInput).isEditable = true
          Toast.makeText(
            this@VerificationCodeActivity,
            "Invalid Code, Please Re-Enter Verification Code",
            Toast.LENGTH_SHORT
          ).show()
        }
        )
    }
  }

  private fun initPhoneAuth(phoneNumber: String) {
    // The 60-second value is the timeout given to Firebase; when it passes without auto-retrieval,
    // onCodeAutoRetrievalTimeOut fires.
    PhoneAuthProvider.getInstance().verifyPhoneNumber(
      phoneNumber,
      60,
      TimeUnit.SECONDS,
      this@VerificationCodeActivity,
      verificationCallbacks
    )
  }

  private fun setupAuthCallbacks() {
    verificationCallbacks = object :
      PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
      override fun onVerificationCompleted(credential: PhoneAuthCredential?) {
        // Shows the auto-retrieved SMS code, which can be null since the credential is nullable,
        // then signs in after a 5000 ms delay.
        findViewById<CodeInputView>(R.id.codeInput).code = credential?.smsCode
        progressDialog.show()
        setTimeout({
          signInWithPhoneAuthCredential(this@VerificationCodeActivity, auth, credential!!,
            {
            progressDialog.dismiss()
            },
            {
              OneSignal.setSubscription(true)
              val phoneNum = auth.currentUser!!.phoneNumber!!
              val country = intent.getStringExtra(Verification.COMPLETE_COUNTRY_KEY)
              startVerificationProfile(this@VerificationCodeActivity, phoneNum, country)
            }
          )
        }, 5000)
      }

      override fun onVerificationFailed(exception: FirebaseException?) {
        progressDialog.dismiss()
        Toast.makeText(this@VerificationCodeActivity, "Error : ${exception?.message}", Toast.LENGTH_SHORT).show()
      }

      override fun onCodeSent(
        verificationId: String?,
        token: PhoneAuthProvider.ForceResendingToken?
      ) {
        progressDialog.dismiss()
        // Qualified so the activity field is set rather than the parameter that shadows it.
        this@VerificationCodeActivity.verificationId = verificationId
      }

      override fun onCodeAutoRetrievalTimeOut(verificationId: String?) {
        show(findViewById<TextView>(R.id.resendControl))
      }
    }
  }

  override fun onStop() {
    super.onStop()
    // Dismisses the dialog when the screen stops so it is not left showing.
    progressDialog.dismiss()
  }
}

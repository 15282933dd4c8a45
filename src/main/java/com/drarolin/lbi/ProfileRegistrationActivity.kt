/*
 * Registers a new user profile: it checks the form fields, optionally takes a profile picture, and
 * posts everything as one multipart request through Api. The user picks an image with
 * Crop.pickImage and crops it with UCrop. onActivityResult links the two steps, and the cropped
 * file's URI is kept in destination until setupProfile reads it. When the server reports an error,
 * the signed-in Firebase account is deleted. On success, the returned user is cached in memory and
 * in shared preferences, the Firebase display name and email are updated, and the main screen
 * opens.
 */
package com.drarolin.lbi

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast

import com.google.firebase.auth.UserProfileChangeRequest
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.soundcloud.android.crop.Crop
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ProgressDialogBuilder
import com.drarolin.lbi.base.isStoragePermissionGranted
import com.drarolin.lbi.base.isValidEmail
import com.drarolin.lbi.base.startMain
import com.drarolin.lbi.base.validateEmpty
import com.drarolin.lbi.models.LbiUser
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_profile_registration.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileRegistrationActivity : BaseActivity(), Serializable {
    /**
     * URI of the cropped image file; it stays null until a crop returns RESULT_OK, and a later
     * crop replaces it.
     */
    var destination: Uri? = null

    private val api = Api()
    private lateinit var progressDialog: ProgressDialog
    /**
     * Backed by the private "VerificationData" file; after a successful registration it holds the
     * "currentUser" JSON string and the "profileCreated" flag.
     */
    private lateinit var sharedPref : SharedPreferences

    private fun beginCrop(source: Uri?) {
        // Each crop writes to a new file in the cache directory, named by the current time in
        // milliseconds. destination takes this URI once the crop has written it, and setupProfile
        // uploads that file.
        val output = Uri.fromFile(File(cacheDir, "${System.currentTimeMillis()}"))
        // The crop screen's toolbar and status bar take the app's primary colours.
        val options = UCrop.Options()
        options.setToolbarColor(resources.getColor(R.color.colorPrimary))
        options.setStatusBarColor(resources.getColor(R.color.colorPrimaryDark_1))
        source?.let {
            // The cropped result is capped at 250x250 pixels.
            UCrop.of(source, output)
                    .withOptions(options)
                    .withMaxResultSize(250, 250)
                    .start(this);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_registration)
        sharedPref = getSharedPreferences("VerificationData", Context.MODE_PRIVATE)
        // The dialog cannot be cancelled by the user, so each path through the register callback
        // has to dismiss it itself.
        progressDialog = ProgressDialogBuilder(this).message("Please wait...").cancelable(false)
        registerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run in order and stop at the first one that fails, so setupProfile
                // runs only when first name, last name, company and email are all filled in and
                // the email is valid.
                if (verificationFnameEt.validateEmpty()) {
                    if (verificationLnameEt.validateEmpty()) {
                        if (verificationCompanyEt.validateEmpty()) {
                            if (verificationEmailEt.validateEmpty()) {
                                if (verificationEmailEt.isValidEmail()) {
                                    setupProfile()
                                }
                            }
                        }
                    }
                }
            }
        })
        regdpSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When the permission is not yet held, nothing opens here;
                // onRequestPermissionsResult opens the picker once a grant arrives with request
                // code 403.
                if (isStoragePermissionGranted(this@ProfileRegistrationActivity))
                    Crop.pickImage(this@ProfileRegistrationActivity)
            }

        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Cancelled or failed results are ignored, so an earlier destination stays in place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // If the picker returns no data URI, beginCrop gets null and no crop starts.
                Crop.REQUEST_PICK -> beginCrop(result?.data)
                // The cropped image is shown, and the upload reads its file through destination.
                UCrop.REQUEST_CROP -> result?.let {
                    destination = UCrop.getOutput(result)
                    regEditProfileDpCiv.setImageURI(destination)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked; a denial, an empty result or any other request
        // code shows the toast instead.
        if (requestCode == 403 && grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
            Crop.pickImage(this)
        else
            Toast.makeText(this, "Please Allow Storage Permission To Set Profile Picture", Toast.LENGTH_SHORT).show()
    }

    private fun setupProfile() {
        var imageBody: RequestBody? = null
        var file: File? = null
        var imagePart: MultipartBody.Part? = null
        progressDialog.show()
        val fname = verificationFnameEt.text.toString()
        val fullName = "$fname ${verificationLnameEt.text}"
        val email = verificationEmailEt.text.toString()
        val company = verificationCompanyEt.text.toString()
        // Phone and country come from the launching intent's extras; getStringExtra gives null
        // when an extra is absent.
        val phone = intent.getStringExtra("verificationPhone")
        val country = intent.getStringExtra("verificationCountry")
        // With no crop done, destination is null, so imagePart stays null and the request
        // carries no image.
        if (destination != null) {
            file = File(destination!!.path)
        }
        // file is non-null whenever destination is, because destination holds a file URI from
        // beginCrop and its path names the cropped file on disk.
        if (destination != null && file != null) {
            imageBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        }
        if (imageBody == null)
            Log.e("imageBody", "Null")
        else if (file != null)
            imagePart = MultipartBody.Part.createFormData("image", file.name, imageBody)

        // Each field is wrapped as a text/plain part, and the argument order must match the
        // register service's parameters. The names are read again from the views rather than from
        // fname. The push-id part holds whatever setPushId returns for the OneSignal user id, or
        // an empty string when CURRENT_USER or that result is null.
        api.defaultService.register(RequestBody.create(MediaType.parse("text/plain"), verificationFnameEt.text.toString()),
                RequestBody.create(MediaType.parse("text/plain"),verificationLnameEt.text.toString()),
                RequestBody.create(MediaType.parse("text/plain"),verificationEmailEt.text.toString()),
                RequestBody.create(MediaType.parse("text/plain"),country),
                RequestBody.create(MediaType.parse("text/plain"),phone),
                RequestBody.create(MediaType.parse("text/plain"),company),
                RequestBody.create(MediaType.parse("text/plain"),CURRENT_USER?.setPushId(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId)?:""),
                imagePart,
                RequestBody.create(MediaType.parse("text/plain"),auth?.currentUser?.uid?:""))
                .enqueue(object : Callback<Api.Response> {
                    // On a transport failure the dialog is dismissed and the error shown, so the
                    // user can submit again.
                    override fun onFailure(call: Call<Api.Response>?, t: Throwable?) {
                        progressDialog.dismiss()
                        Toast.makeText(this@ProfileRegistrationActivity, "Error : ${t?.message}", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<Api.Response>?, response: Response<Api.Response>?) {
                        Log.e("onResponse register", response?.body().toString())
                        // A response with no body, such as one Retrofit could not parse, only
                        // closes the dialog and shows no message.
                        if (response?.body() != null) {
                            val body = response.body()
                            // On a server-side error the Firebase account is deleted, and the
                            // server's message appears only once that deletion finishes; the
                            // dialog closes at once.
                            if (body!!.error) {
                                auth.currentUser?.delete()?.let {
                                    it.addOnCompleteListener { onComplete->
                                        Toast.makeText(this@ProfileRegistrationActivity,
                                                "Error : ${body.message}"
                                                , Toast.LENGTH_SHORT).show()
                                    }
                                }
                                progressDialog.dismiss()
                            } else {
                                Toast.makeText(this@ProfileRegistrationActivity,
                                        "Success : ${body.message}"
                                        , Toast.LENGTH_SHORT).show()
                                // The same data is parsed into LbiUser for CURRENT_USER and stored
                                // as a string under "currentUser"; if data is null, the stored
                                // string is "null".
                                CURRENT_USER = Gson().fromJson(body?.data, LbiUser::class.java)
                                sharedPref.edit().putString("currentUser", (body?.data?:null).toString()).apply()
                                val  profileUpdates = UserProfileChangeRequest.Builder()
                                        .setDisplayName(fullName)
                                        .build()
                                // The email update is not awaited. Only the profile update's
                                // completion, whether it succeeds or fails, sets profileCreated
                                // and opens the main screen.
                                auth?.currentUser?.updateEmail(email)
                                auth?.currentUser?.updateProfile(profileUpdates)?.addOnCompleteListener {
                                    progressDialog.dismiss()
                                    sharedPref.edit().putBoolean("profileCreated", true).apply()
                                    startMain(this@ProfileRegistrationActivity)
                                }?.addOnFailureListener {
                                     Log.e("onResponse", "onResponse ${it.message}")
                                }
                            }
                        } else {
                            progressDialog.dismiss()
                        }
                    }
                })
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The settings and notification items are hidden on this screen.
        menu?.findItem(R.id.action_settings)?.isVisible = false
        menu?.findItem(R.id.action_notification)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}

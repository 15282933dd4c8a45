/*
 * Lets the signed-in user edit their name, company, email and profile picture, and log out. The
 * form is filled from CURRENT_USER, and a new picture goes through an image picker and a 250 by
 * 250 crop whose output file is kept in destination. Save sends every field plus that file as one
 * multipart request, and the activity itself handles the reply as the Retrofit callback. A
 * successful reply replaces CURRENT_USER and the cached JSON, then updates the Firebase user. The
 * blocking progress dialog shown on save is closed on each of these paths.
 */
package com.drarolin.lbi

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.soundcloud.android.crop.Crop
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ProgressDialogBuilder
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.isStoragePermissionGranted
import com.drarolin.lbi.base.isValidEmail
import com.drarolin.lbi.base.totext
import com.drarolin.lbi.base.validateEmpty
import com.drarolin.lbi.models.LbiUser
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_edit_profile.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Because the activity is its own Callback, the one updateProfile call made on save reports back
 * to onResponse or onFailure here.
 */
class EditProfileActivity : ReactNativeViewsActivity(), Callback<Api.Response> {

    /**
     * Holds the profileCreated flag and the currentUser JSON string; save rewrites currentUser and
     * logout clears both.
     */
    private lateinit var sharedPref: SharedPreferences
    lateinit var progressDialog: ProgressDialog
    lateinit var api: Api
    /**
     * Stays null until a crop finishes, so a save without a new picture sends no image part; each
     * later crop replaces it.
     */
    var destination: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setupToolbar("Settings")
        sharedPref = getSharedPreferences("VerificationData", Context.MODE_PRIVATE)
        progressDialog = ProgressDialogBuilder(this).message("Please wait...").cancelable(false)
        api = Api()


        // When CURRENT_USER is null every field starts blank.
        editProfileFirstNameEt.totext(CURRENT_USER?.fname ?: "")
        editProfileLastNameEt.totext(CURRENT_USER?.lname ?: "")
        editProfileEmailEt.totext(CURRENT_USER?.email ?: "")
        editProfileCompanyNameEt.totext(CURRENT_USER?.company ?: "")

        if (CURRENT_USER?.image != null) {
            // The millis query makes the URL different on each load, so Glide's cache, keyed by
            // the model string, cannot return an older picture for the same address.
            Glide.with(this)
                    .load("${CURRENT_USER?.image}?v=${System.currentTimeMillis()}")
                    .listener(object : RequestListener<String, GlideDrawable> {
                        // Returning false lets Glide still put the drawable into editProfileDpCiv;
                        // showIv only swaps which view is visible.
                        override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            showIv()
                            return false
                        }

                        // On failure showIv is never called, so the placeholder stays in view.
                        override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(editProfileDpCiv)
        }

        editProfileSaveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Checks run in order, and the first one that fails stops the save, so no request
                // is sent and no dialog is shown.
                if (editProfileFirstNameEt.validateEmpty()) {
                    if (editProfileLastNameEt.validateEmpty()) {
                        if (editProfileCompanyNameEt.validateEmpty()) {
                            if (editProfileEmailEt.validateEmpty()) {
                                if (editProfileEmailEt.isValidEmail()) {
                                    // The dialog is not cancelable, so it stays up until
                                    // onFailure, onResponse or a Firebase profile-update
                                    // listener dismisses it.
                                    progressDialog.show()

                                    var imageData: RequestBody? = null
                                    var imageFile: File? = null
                                    // Only the path of destination is used, which points at the
                                    // crop's file in cacheDir.
                                    if (destination != null) {
                                        imageFile = File(destination!!.path)
                                    }
                                    var imageMultiPart: MultipartBody.Part? = null
                                    if (destination != null) {
                                        if (imageFile != null) {
                                            imageData = RequestBody.create(MediaType.parse("image/jpeg"), imageFile)
                                        }
                                    }
                                    // No picture was chosen; imageMultiPart stays null and is
                                    // still passed to updateProfile.
                                    if (imageData == null) {
                                        Log.e("imageBody", "Null")
                                    } else {
                                        if (imageFile != null) {
                                            imageMultiPart = MultipartBody.Part.createFormData("image", imageFile.name, imageData)
                                        }
                                    }
                                    // Every text field is sent as a text/plain part; a null
                                    // CURRENT_USER sends id 0, and the push field falls back to an
                                    // empty string when CURRENT_USER or setPushId gives null.
                                    api.defaultService.updateProfile(
                                            RequestBody.create(MediaType.parse("text/plain"), (CURRENT_USER?.id ?: 0).toString()),
                                            RequestBody.create(MediaType.parse("text/plain"), editProfileFirstNameEt.text.toString()),
                                            RequestBody.create(MediaType.parse("text/plain"), editProfileLastNameEt.text.toString()),
                                            RequestBody.create(MediaType.parse("text/plain"), editProfileEmailEt.text.toString()),
                                            RequestBody.create(MediaType.parse("text/plain"), editProfileCompanyNameEt.text.toString()),
                                            RequestBody.create(MediaType.parse("text/plain"), CURRENT_USER?.setPushId(OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId) ?: ""),
                                            imageMultiPart)
                                            .enqueue(this@EditProfileActivity)
                                }
                            }
                        }
                    }
                }
            }

        })
        editProfileLogoutBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val builder = AlertDialog.Builder(this@EditProfileActivity)
                builder.setTitle("Logout")
                builder.setMessage("Are you sure you want to logout?")
                builder.setCancelable(false)
                builder.setPositiveButton("Yes", { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                    // Push subscription, Firebase session, in-memory user and stored user are all
                    // cleared before the splash screen starts, so it finds no signed-in state.
                    OneSignal.setSubscription(false)
                    FirebaseAuth.getInstance().signOut()
                    CURRENT_USER = null
                    sharedPref.edit().putBoolean("profileCreated", false).apply()
                    sharedPref.edit().remove("currentUser").apply()
                    // NEW_TASK with CLEAR_TASK removes this activity and all earlier ones, so back
                    // cannot return to the edit screen after logout.
                    startActivity(Intent(this@EditProfileActivity, Splash::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    finish()
                })
                builder.setNegativeButton("Cancel", { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                })
                builder.show()
            }

        })
        dpSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // When permission is missing, the picker opens later from
                // onRequestPermissionsResult if it is granted.
                if (isStoragePermissionGranted(this@EditProfileActivity)) {
                    Crop.pickImage(this@EditProfileActivity)
                }
            }

        })
    }

    /**
     * The placeholder and the real image view are never visible together.
     */
    fun showIv() {
        editProfileDpCivPlaceHolder.visibility = View.GONE
        editProfileDpCiv.visibility = View.VISIBLE
    }

    private fun beginCrop(source: Uri?) {
        // Each crop writes a new file in cacheDir named by the current millis; destination takes
        // this path only once the crop has written it, and save reads it when building the upload.
        val output = Uri.fromFile(File(cacheDir, System.currentTimeMillis().toString()))
        val options = UCrop.Options()
        options.setToolbarColor(resources.getColor(R.color.colorPrimary))
        options.setStatusBarColor(resources.getColor(R.color.colorPrimaryDark_1))

        if (source != null) {
            // A null source, which happens when the pick result carried no data, starts no crop
            // and leaves destination unchanged.
            UCrop.of(source, output).withOptions(options).withMaxResultSize(250, 250).start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Cancelled picks and crops are ignored, so an earlier crop stays in destination.
        if (resultCode == RESULT_OK) {

            when (requestCode) {
                // image picked through Crop.pickImage
                Crop.REQUEST_PICK -> {
                    // The picked URI goes straight into beginCrop, whose result comes back here as
                    // UCrop.REQUEST_CROP.
                    beginCrop(result?.data)
                }
                UCrop.REQUEST_CROP -> {
                    if (result != null) {
                        // The preview loads the cropped file right away, before anything is
                        // uploaded.
                        destination = UCrop.getOutput(result)
                        Glide.with(this).load(destination).into(editProfileDpCiv)
                        showIv()
                    }
                }
            }
        }
        // Logs the request code of every result, including ignored ones.
        Log.e("Req", requestCode.toString());
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 403 with a first grant of PERMISSION_GRANTED opens the picker; any
        // other result, including an empty grant array, shows the toast.
        if (requestCode == 403 && grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
            Crop.pickImage(this)
        } else {
            Toast.makeText(this@EditProfileActivity, "Please Allow Storage Permission To Set Profile Picture", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Network or conversion failures land here; the form keeps what the user typed, so save can be
     * pressed again.
     */
    override fun onFailure(call: Call<Api.Response>?, t: Throwable?) {
        progressDialog.dismiss()
        Toast.makeText(this@EditProfileActivity, "Error : ${t?.message}", Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(call: Call<Api.Response>?, response: Response<Api.Response>?) {
        // Retrofit gives a null body for non-2xx replies, which falls to the error branch below
        // with the HTTP message.
        val body = response?.body()
        if (body != null) {
            // The server's data replaces the in-memory user, and the same raw string is cached so
            // it matches what Gson parsed.
            CURRENT_USER = Gson().fromJson(body!!.data, LbiUser::class.java)
            sharedPref.edit().putString("currentUser", "${body!!.data}").apply()
            val user = CURRENT_USER
            if (user != null) {
                // The OneSignal email and the Firebase name, email and photo are all taken from
                // the parsed server copy, not from the form fields.
                OneSignal.setEmail(user.email!!)
                // The display name joins first and last name with one space, for example "Ann" and
                // "Lee" give "Ann Lee"; a null image leaves the photo URI null.
                val profileUpdates = UserProfileChangeRequest.Builder().setDisplayName(user.fname + " " + user.lname).setPhotoUri(user.image?.let { Uri.parse(it) }).build()
                // The email update is not awaited; the profile update's listeners dismiss the
                // dialog, or it closes at once when no Firebase user is signed in.
                auth.currentUser?.updateEmail(CURRENT_USER?.email!!)
                auth.currentUser?.updateProfile(profileUpdates)?.addOnCompleteListener({
                    task ->

                    progressDialog.dismiss()
                    Toast.makeText(this@EditProfileActivity, "Your profile has been successfully updated!", Toast.LENGTH_LONG).show()

                })?.addOnFailureListener {
                    progressDialog.dismiss()
                    Log.e("onResponse", "onResponse " + it.message)
                } ?: progressDialog.dismiss()
            } else {
                // Reached when Gson gives null for the data, so only the dialog is closed and no
                // success toast is shown.
                progressDialog.dismiss()
            }
        } else {
            // Also covers a null response, where the toast shows "Error : null".
            progressDialog.dismiss()
            Toast.makeText(this@EditProfileActivity, "Error : ${response?.message()}", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Hides the settings menu item on this screen, then lets the base class finish preparing the
     * menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_settings)?.setVisible(false);
        return super.onPrepareOptionsMenu(menu)
    }
}

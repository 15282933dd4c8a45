package com.drarolin.lbi.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.CircularProgressDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.github.marlonlom.utilities.timeago.TimeAgoMessages
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.drarolin.lbi.MainActivity
import com.drarolin.lbi.ProfileRegistrationActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.models.LbiUser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

const val PROFILE_CREATED_PREF_KEY = "profileCreated"
const val CURRENT_USER_PREF_KEY = "currentUser"
const val VERIFICATION_PREF_KEY = "VerificationData"
const val VERIFICATION_ID_KEY = "verificationId"
const val VERIFICATION_COUNTRY_KEY = "verificationCountry"
const val VERIFICATION_FULL_NAME_KEY = "verificationFullName"
const val VERIFICATION_EMAIL_KEY = "verificationEmail"
const val VERIFICATION_PHONE_KEY = "verificationPhone"
const val VIDEO_ROOMS_KEY = "ongoingVideoRooms"
const val CHAT_CONTACT_INTENT_KEY = "chatContact"
const val CHAT_LIST_ITEM = "chatListItem"
const val CHAT_LIST_ITEM_INIT_MSG = "chatListItemInitMsg"
const val CHAT_LIST_ITEM_KEY = "chatListItemKey"
const val GROUP_ADD_MEM = 1


var CURRENT_USER: LbiUser? = null

fun validateEmpty(et: EditText, msg: String = "Please enter "): Boolean {
    // The error is only set here, never cleared, and reads the message plus the hint, e.g. "Please
    // enter Email".
    if (et.text.toString().isEmpty())
        et.error = msg + et.hint
    return et.text.toString().isNotEmpty()
}

@JvmName("validateEmptyField")
fun EditText.validateEmpty(msg: String = "Please enter "): Boolean = validateEmpty(this, msg)

fun launchMap(context: Context, latitude: Double, longitude: Double, label: String = "Location") {
    // The q value "lat,lng(label)" asks the map app for a pin named by label, and z=16 sets the
    // zoom. startActivity throws ActivityNotFoundException if no app handles geo: URIs.
    val gmmIntentUri = Uri.parse("geo:${latitude},${longitude}?q=${Uri.encode("${latitude},${longitude}($label)")}&z=16")
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
    context.startActivity(mapIntent)
}


fun signInWithPhoneAuthCredential(
        context: Activity, authentication: FirebaseAuth,
        credential: PhoneAuthCredential,
        `finally`: () -> Unit,
        success: () -> Unit = {},
        error: () -> Unit = {}) {
    // Bound to the activity, so the listener is dropped once it stops. The finally block runs
    // after success and after error.
    authentication.signInWithCredential(credential)
            .addOnCompleteListener(context) { task ->
                if (task.isSuccessful) {
                    success()
                } else {
                    val exception = task.exception
                    Log.e("Error", exception?.message)
                    error()
                }
                `finally`()
            }

}

fun startMain(context: Activity) {
    val intent = Intent(context, MainActivity::class.java)
    // Clearing the task drops the verification screens from the back stack, so Back can't return
    // to them.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
    context.finish()
}
fun startVerificationProfile(context: Activity, phone: String, country: String) {
    fun gotoProfilePage() {
        val intent = Intent(context, ProfileRegistrationActivity::class.java)
        intent.putExtra(VERIFICATION_PHONE_KEY, phone)
        intent.putExtra(VERIFICATION_COUNTRY_KEY, country)
        context.startActivity(intent)
        context.finish()
    }
    val pd = ProgressDialogBuilder(context)
            .cancelable(false)
            .message("Verifying Please wait...")
    pd.show()
    Api().defaultService.checkUserExists(phone).enqueue(object : Callback<Api.Response> {
        override fun onFailure(call: Call<Api.Response>?, t: Throwable?) {
            pd.dismiss()
            gotoProfilePage()
        }

        // A response with no body skips both branches and still reaches startMain, leaving
        // CURRENT_USER unset. The dialog is dismissed before every navigation.
        override fun onResponse(call: Call<Api.Response>?, response: retrofit2.Response<Api.Response>?) {
            pd.dismiss()
            val body = response?.body()
            if (body != null) {
                // An error flag in the body sends the user to profile registration with the phone
                // and country, just like a network failure.
                if (body.error) {
                    gotoProfilePage()
                    return
                } else {
                    CURRENT_USER = Gson().fromJson(body.data, LbiUser::class.java)
                    // The raw user JSON is kept in the VerificationData preferences file under
                    // currentUser, next to the in-memory CURRENT_USER.
                    context.getSharedPreferences(VERIFICATION_PREF_KEY, Context.MODE_PRIVATE).edit()
                            .putString(CURRENT_USER_PREF_KEY, "${body.data}").apply()
                }
            }
            startMain(context)
        }
    })
}

@JvmName("isValidEmailField")
fun EditText.isValidEmail(): Boolean = isValidEmail(this)

fun isValidEmail(target: EditText): Boolean {
    // isEmpty guards against a null or empty field before matching. A valid entry clears any
    // earlier error.
    val valid = !TextUtils.isEmpty(target.text) && android.util.Patterns.EMAIL_ADDRESS.matcher(target.text).matches();
    if (!valid)
        target.error = "Please enter a valid ${target.hint}"
    else
        target.error = null

    return valid
}


@Suppress("deprecation")
infix fun EditText.totext(text: String) {
    this.setText(text)
}

fun isStoragePermissionGranted(context: Activity): Boolean {
    return if (Build.VERSION.SDK_INT >= 23) {
        // Either permission alone counts as granted.
        if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("PermissionGranted", "Permission is granted")
            true
        } else {

            Log.v("PermissionGranted", "Permission is revoked")
            // Returns false while the request is still pending. The answer arrives in the
            // activity's onRequestPermissionsResult with request code 403, so the caller has to
            // retry from there.
            ActivityCompat.requestPermissions(context, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 403)
            false
        }
    } else { //permission is automatically granted on sdk<23 upon installation
        Log.v("PermissionGranted", "Permission is granted")
        true
    }
}

fun millsToAgo(mills: Long): String {
    // Messages are always English, whatever the device locale.
    return TimeAgo.using(mills, TimeAgoMessages.Builder().withLocale(Locale.forLanguageTag("en")).build())
}

/**
 * Send Push Notification
 * @param title string
 * @param message the text of the message
 * @param ids list of the users ids as an array of strings. You can also pass just one id in an array just like this [id]
 * @param data extra data attached to the notification
 * @param group group id of each notification group. For notification group that you dont want to be collaped please insert values as empty string @default '' .
 * @param groupMessage summary text of the notification group
 */
fun sendPushNotification(title: String, message: String, ids: Array<String> = arrayOf(), data: JSONObject = JSONObject(), group: String = "", groupMessage: String = "You Have New LBI Notifications") {


    val contents = JSONObject()
    contents.put("en", message)
    val headings = JSONObject()
    headings.put("en", title)
    console.log("IDS", ids.joinToString())


    // Built field by field so that caller-supplied values cannot alter the payload structure
    val notification = JSONObject()
    notification.put("headings", headings)
    notification.put("contents", contents)
    notification.put("data", data)
    // An empty group, the default, means the notification is left ungrouped.
    notification.put("android_group", group)
    // Messages with the same conversationId share a collapse id, so a newer one replaces the
    // older. Without it the current millis gives each message its own id and none collapse.
    notification.put("collapse_id", if (data.has("conversationId")) data.getString("conversationId") else System.currentTimeMillis().toString())
    notification.put("android_group_message", JSONObject().put("en", groupMessage))


    // The default empty array means no player ids are listed.
    notification.put("include_player_ids", JSONArray(ids))


    // With a null handler, success or failure of the post is never reported back.
    OneSignal.postNotification(notification, null)
}


@SuppressLint("SimpleDateFormat")
/**
 * Formats a date using the device's default time zone
 * @param date the date to format
 * @return formatted date string
 */
fun formatDate(date: Date, withTime: Boolean = false): String {
    val sdf = SimpleDateFormat("E d MMM yyyy${if (withTime) " h:mm a" else ""}")
    return sdf.format(date)
}

fun Date.format(pattern: String = "d MMM yy"): String {
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(this)
}

@SuppressLint("SimpleDateFormat")
/**
 * Formats the time of a date using the device's default time zone
 * @param date the date to format
 * @return formatted time string
 */
fun formatTime(date: Date): String {
    val sdf = SimpleDateFormat("H:mm")
    return sdf.format(date)
}


@Suppress("deprecation")
infix fun TextView.text(text: String) {
    setText(text)
}

@Suppress("deprecation")
infix fun TextView.textOrHide(text: String) {
    // This only hides the view. A later non-empty call sets the text but leaves visibility as it
    // is.
    if (text.isEmpty()) {
        visibility = View.GONE
    } else
        setText(text)
}

@JvmName("textOrHideView")
fun textOrHide(view: TextView, text: String): Unit = view textOrHide text

/**
 * The default colour is read from colorPrimary at each call. The drawable is started here so it
 * spins as soon as it is shown as a placeholder.
 */
fun imageLoaderDrawable(context: Context, color: Int = context.resources.getColor(R.color.colorPrimary)): Drawable {
    val circularProgressDrawable = CircularProgressDrawable(context)
    circularProgressDrawable.setColorSchemeColors(color)
    circularProgressDrawable.strokeWidth = 5f
    circularProgressDrawable.centerRadius = 50f
    circularProgressDrawable.start()
    return circularProgressDrawable
}
/**
 Download Manager
 * url : url to file to download
 * fileName : name of the file when saving it
*/

fun downloadManager(context: Context, url: String, fileName: String): Long {
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val request = DownloadManager.Request(Uri.parse(url))

            .setTitle(fileName)

    with(request) {
        setDescription("Downloading $fileName")
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // A null type saves to the root of the app's own external files directory under fileName.
        setDestinationInExternalFilesDir(context, null, fileName)

        allowScanningByMediaScanner()
    }
    Toast.makeText(context, "Download Started $fileName", Toast.LENGTH_SHORT).show()
    // The returned id is the handle for querying or removing this download.
    return downloadManager.enqueue(request)
}

/** The fragment's view; the support library this app uses has no Fragment.requireView(). */
fun Fragment.requireView(): View = view!!

/**Extension for text view  */
fun TextView.str(): String = text.toString()

/**Extension for string  */
fun String.toast(context: Context) = Toast.makeText(context, this, Toast.LENGTH_SHORT).show()

@JvmName("toastMessage")
fun toast(msg: String, context: Context): Unit = msg.toast(context)

/**Extension for activities */
fun Activity.navigate(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

/**Clear editText*/
fun TextView.cls() {
    text = ""
}

/** Clear multiple editTexts */
fun clearAllEt(vararg ets: EditText) {
    for (et in ets) {
        et.setText("")
    }
}

/**Share url of any type */
fun Context.shareUrl(url: String, title: String = "Share") {
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.type = "text/plain";
    @Suppress("deprecation")
    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
    sendIntent.putExtra(Intent.EXTRA_TEXT, url);

    startActivity(Intent.createChooser(sendIntent, title));
}

/** Open url */

fun Context.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}


/**Load image url in imageview*/
fun ImageView.loadImageUrl(url: String, refresh: Boolean = false) {
    Glide.with(this.context)
            .load(url + if (refresh) "?v=" + System.currentTimeMillis() else "")
            .into(this)

}

fun ImageView.loadImageUrl(url: Int) {
    Glide.with(this.context)
            .load(url)
            .into(this)

}


/** convert any objects to Json string   **/
fun Any.toJson(): String {
    return Gson().toJson(this)
}


/**Play chat sound*/
fun Context.playChatSoundAlert() {
    val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val r: Ringtone = RingtoneManager.getRingtone(applicationContext, notification)
    r.play()
}

fun Context.showProgressDialog(preventShow: Boolean = true): ProgressDialog {
    val progressDialog = ProgressDialog(this)
    progressDialog.setMessage("Please Wait...")
    progressDialog.setCancelable(false)
    // With the default preventShow = true the dialog is only built, and the caller must show it.
    if (!preventShow)
        progressDialog.show()
    return progressDialog
}


/**
 * Show Confirmation Dialog
 * @param msg confirmation message
 * @param onYes function to be called if used clicks yes
 * @param onNo function to be called if used clicks no
 *
 * * */
fun Context.confirm(msg: String = "Are you sure?", onYes: (DialogInterface) -> Unit, onNo: (DialogInterface) -> Unit): AlertDialog {

    val alertDialogBuilder = AlertDialog.Builder(this)
    alertDialogBuilder.setMessage(msg)
            .setPositiveButton("Yes") { d, _ ->
                onYes(d)
            }
            .setNegativeButton("Cancel") { d, _ ->
                onNo(d)
            }
            .setCancelable(false)
    // Returned unshown; the caller calls show().
    return alertDialogBuilder.create()
}

fun Context.prompt(msg: String = "Are you sure?", onYes: (DialogInterface, EditText) -> Unit, onNo: (DialogInterface) -> Unit, hint: String = "", defaultValue: String = ""): AlertDialog {

    val alertDialogBuilder = AlertDialog.Builder(this)
    val view = LayoutInflater.from(this).inflate(R.layout.promt_dialog_layout, null, false)
    val dialog = alertDialogBuilder
            .setMessage(msg)
            .setView(view)
            .create()
    val et = view.findViewById<EditText>(R.id.promptEt)
    et.hint = hint
    et.setText(defaultValue)
    // These custom buttons don't close the dialog, so onYes and onNo must dismiss it themselves.
    view.findViewById<TextView>(R.id.posBtn).setOnClickListener {
        onYes(dialog, et)
    }
    view.findViewById<TextView>(R.id.negBtn).setOnClickListener {
        onNo(dialog)
    }


    // Not cancelable: back and outside touches are ignored, and only the two buttons act.
    dialog.setCancelable(false)
    return dialog
}

fun <T> Array<T>.toArrayList(): ArrayList<T> {
    // Inside apply, this refers to the new list, so the array is captured first.
    val array = this
    return ArrayList<T>().apply {
        addAll(array)
    }
}

fun Long.getDaysAgo(): String {
    val date = Date()
    // 86,400,000 ms per day with truncating division: 47 hours ago gives 1, "Yesterday". These are
    // 24-hour spans, not calendar days, and a time less than a day in the future also truncates to
    // 0, "Today".
    val ageInDays = (date.time - this) / (1000 * 60 * 60 * 24)
    return when (ageInDays) {
        0L -> "Today"
        1L -> "Yesterday"
        else -> "$ageInDays days ago"

    }
}

fun Date.to12HrTime(): String {
    // Locale.US fixes the AM/PM marker, e.g. 14:05 becomes "02:05 PM".
    return SimpleDateFormat("hh:mm a", Locale.US).format(this)
}

fun firebasePresenceTest() {
// since I can connect from multiple devices, we store each connection instance separately
// any time that connectionsRef's value is null (i.e. has no children) I am offline
    var database = FirebaseDatabase.getInstance()
    val myConnectionsRef = database.getReference("users/joe/connections")

// stores the timestamp of my last disconnect (the last time I was seen online)
    val lastOnlineRef = database.getReference("/users/joe/lastOnline")

    // This special location reports true or false each time the client's link to the server
    // changes.
    val connectedRef = database.getReference(".info/connected")
    connectedRef.addValueEventListener(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {

            val connected = snapshot.getValue(Boolean::class.java)!!
            if (connected) {
                // push() makes a unique child per connection, so each device gets its own entry.
                val con = myConnectionsRef.push()

                // when this device disconnects, remove it
                con.onDisconnect().removeValue()

                // when I disconnect, update the last time I was seen online
                lastOnlineRef.onDisconnect().setValue(ServerValue.TIMESTAMP)

                // add this device to my connections list
                con.setValue(java.lang.Boolean.TRUE)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            System.err.println("Listener was cancelled at .info/connected");
        }
    })
}

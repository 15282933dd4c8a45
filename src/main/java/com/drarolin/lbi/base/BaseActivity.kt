/*
 * Abstract base for the app's screens. It wraps the context with Calligraphy, loads the saved user
 * from the "VerificationData" preferences into CURRENT_USER with Gson, and supplies a shared
 * toolbar and menu. While resumed, it registers the singleton ConnectivityReceiver for
 * connectivity broadcasts and passes itself to MyApplication as the listener, so connection
 * changes come back through onNetworkConnectionChanged. That callback shows or hides one reused
 * blocking dialog. onResume and onPause must stay paired, because the same receiver object is
 * registered and then unregistered.
 */
package com.drarolin.lbi.base

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.drarolin.lbi.ChatActivity
import com.drarolin.lbi.EditProfileActivity
import com.drarolin.lbi.MainActivity
import com.drarolin.lbi.NotificationsActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.models.LbiUser

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    var connectivityDialog: AlertDialog? = null


    /**
     * Wrapping the base context lets Calligraphy apply its font handling to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    var toolbar: Toolbar? = null
    var menuBtn: android.view.View? = null
    var backBtn: android.view.View? = null
    var logo: android.view.View? = null
    var toolbarTitle: TextView? = null


    private lateinit var sharedPref: SharedPreferences


    /**
     * Parses the JSON string saved under "currentUser" and also stores the result in CURRENT_USER.
     * When nothing is saved, the fallback "{id:0}" is parsed instead, so a missing entry still
     * yields an LbiUser built from that fallback.
     */
    fun getCurrentUser(): LbiUser? {
        val gson = Gson()
        var currentUser = this.getSharedPreferences("VerificationData", Context.MODE_PRIVATE).getString("currentUser", "{id:0}")
        CURRENT_USER = gson.fromJson(currentUser, LbiUser::class.java)
        return CURRENT_USER
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getCurrentUser()
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        // This is the same "VerificationData" file that getCurrentUser reads.
        sharedPref = getSharedPreferences("VerificationData", Context.MODE_PRIVATE)

        // The user is parsed a second time, here with "{}" as the fallback. If this parse throws,
        // the exception is printed and ignored, and CURRENT_USER keeps the value assigned by the
        // getCurrentUser call above.
        try {
            val gson = Gson()
            CURRENT_USER = gson.fromJson(sharedPref.getString("currentUser", "{}"), LbiUser::class.java)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Finds the toolbar views and puts the toolbar in back-button mode: the back button and title
     * are shown, and the logo and hamburger are hidden. Every lookup is force-unwrapped, so the
     * layout must already contain all five ids or this throws.
     */
    fun setupToolbar() {

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Clearing the action bar's own title leaves toolbarTitle as the only visible title.
        supportActionBar!!.title = null
        backBtn = toolbar!!.findViewById(R.id.toolbar_backbtn)
        menuBtn = toolbar!!.findViewById(R.id.content_hamburger)
        logo = toolbar!!.findViewById(R.id.toolbar_logo)
        toolbarTitle = toolbar!!.findViewById(R.id.toolbarTitle)

        backBtn!!.setOnClickListener {
            onBackPressed()
        }
        backBtn!!.visibility = android.view.View.VISIBLE
        logo!!.visibility = android.view.View.GONE
        toolbarTitle!!.visibility = android.view.View.VISIBLE
        menuBtn!!.visibility = android.view.View.GONE
    }

    fun setupToolbar(title: String) {
        setupToolbar()
        toolbarTitle!!.text = title
    }


    /**
     * Works only after setupToolbar has filled toolbarTitle; before that the field is null and the
     * !! throws.
     */
    fun setActivityTitle(title: String) {
        toolbarTitle!!.text = title
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.common_toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Inflates a caller-chosen menu resource instead of the common one. This is an overload, not
     * an override, so a subclass has to call it from its own onCreateOptionsMenu.
     */
    fun onCreateOptionsMenu(menu: Menu, menuRes: Int): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(menuRes, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each handled item starts its screen and returns false. Any other id falls through to the
        // superclass handler.
        return when (item.itemId) {
            R.id.action_chat -> {
                startActivity(Intent(this, ChatActivity::class.java))
                false
            }
            R.id.action_dashboard -> {
                startActivity(Intent(this, MainActivity::class.java))                
                false
            }
            R.id.action_notification -> {
                startActivity(Intent(this, NotificationsActivity::class.java))                
                false
            }
            R.id.action_settings -> {
                startActivity(Intent(this, EditProfileActivity::class.java))
                false
            }             
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onResume() {
        super.onResume()

        // register connection status listener
        this.registerReceiver(ConnectivityReceiver.instance, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // The receiver is the shared singleton, so the same object is unregistered in onPause.
        MyApplication.mInstance?.setConnectivityListener(this)
    }

    /**
     * Unregisters the same singleton that onResume registered. The listener handed to
     * MyApplication is not cleared here.
     */
    override fun onPause() {
        super.onPause()
        this.unregisterReceiver(ConnectivityReceiver.instance)
    }


    /**
     * Builds the non-cancelable dialog on first use and returns that same instance on every later
     * call.
     */
    private fun networkDialog(): AlertDialog? {
        if (connectivityDialog == null) {
            connectivityDialog = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("No Internet Connection!")
                    .setMessage("Please check your internet connection")
                    .create()
        }
        return connectivityDialog
    }

    /**
     * Shows the dialog on disconnect and dismisses it on reconnect; any exception from show or
     * dismiss is swallowed.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        try {
            if (!isConnected) {
                networkDialog()?.show()
            } else {
                networkDialog()?.dismiss()
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Checks every running service the ActivityManager reports, with the count capped at
     * Integer.MAX_VALUE. Returns true at the first one whose class name matches serviceClass.
     */
    protected fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName() == service.service.className) {
                Log.i("isMyServiceRunning?", true.toString() + "")
                return true
            }
        }
        Log.i("isMyServiceRunning?", false.toString() + "")
        return false
    }
}

/*
 * Shows a full-screen splash with a ripple animation, then decides where the user goes next once
 * the base class reports a network connection. If a signed-in user exists, their profile is
 * fetched by phone number; a successful body is parsed into CURRENT_USER, copied into crash-report
 * user fields and saved in the "VerificationData" preferences. The isAuthenticated flag is shared
 * state: it is settled before goAhead runs, and goAhead uses it both to decide whether to start
 * SensorService and to pick MainActivity or Verification after a one-second delay.
 */
package com.drarolin.lbi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.calling.SensorService
import com.drarolin.lbi.models.LbiUser
import kotlinx.android.synthetic.main.activity_splash.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splash : BaseActivity() {
    var isAuthenticated = false
    lateinit var mServiceIntent: Intent
    private lateinit var sharedPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        content.startRippleAnimation()
        mServiceIntent =Intent(this,SensorService::class.java)
        sharedPref = getSharedPreferences("VerificationData", Context.MODE_PRIVATE)
    }

    /**
     * Only a connected callback leads anywhere, so while offline the splash stays up.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        if (isConnected){
            if (auth.currentUser!=null){
                // Set here so that only a failed request or an empty body turns it back off before
                // goAhead reads it.
                isAuthenticated = true
                Api().defaultService.getProfile(auth.currentUser?.phoneNumber!!)
                    .enqueue(object : Callback<Api.Response> {
                        override fun onFailure(call: Call<Api.Response>?, t: Throwable?) {
                            isAuthenticated = false
                            goAhead()
                        }

                        override fun onResponse(call: Call<Api.Response>?, response: Response<Api.Response>?) {
                            val responseBody = response?.body()
                            if (responseBody != null) {
                                // The same data string is also written to preferences under
                                // "currentUser" below, in the file that Verification reads from as
                                // well.
                                CURRENT_USER = Gson().fromJson(responseBody.data, LbiUser::class.java)
                                Crashlytics.setUserIdentifier(CURRENT_USER?.id.toString())
                                Crashlytics.setUserEmail(CURRENT_USER?.email.toString())
                                Crashlytics.setUserName(CURRENT_USER?.fullName.toString())
                                Crashlytics.setString("Phone", CURRENT_USER?.phone.toString())
                                sharedPref.edit().putString("currentUser",responseBody.data.toString()).apply()
                            }else{
                                isAuthenticated = false
                            }
                            goAhead()

                        }
                    })


            }else{
                  goAhead()
            }
        }
    }


    fun goAhead(){

        val handler = Handler()
        startMonitoringService()
        // finish only schedules the close, so the startActivity calls inside the same block still
        // run one second after goAhead.
        handler.postDelayed({
            finish()
            if(isAuthenticated){
                startActivity(Intent(this,MainActivity::class.java))
            }else{
                startActivity(Intent(this, Verification::class.java))
            }

        },1000)
    }


    private fun startMonitoringService() {

        // The service starts only when it is not already running and the profile fetch succeeded,
        // which is why goAhead is called only after isAuthenticated is final.
        if (!isMyServiceRunning(SensorService::class.java)) {
            if(isAuthenticated){
                startService(mServiceIntent)
            }

        }
    }

    private fun stopMonitoringService() {

        stopService(mServiceIntent)
    }


}

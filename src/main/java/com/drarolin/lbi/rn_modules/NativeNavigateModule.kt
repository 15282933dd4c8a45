/*
 * Lets React Native scripts open native screens by a short key and open a product chat group after
 * a server call. Scripts can also register a back callback on the products screen and show toasts.
 * Every launch goes through the private startActivity, which uses currentActivity. So each call
 * needs an activity attached at that moment. openProductChat blocks the screen with a progress
 * dialog until the request returns. It dismisses the dialog on both success and failure, then
 * opens the group or shows a toast.
 */
package com.drarolin.lbi.rn_modules

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.drarolin.lbi.AboutCompanyActivity
import com.drarolin.lbi.ChatActivity
import com.drarolin.lbi.GroupMessagesActivity
import com.drarolin.lbi.MagzineActivity
import com.drarolin.lbi.ProductsActivity
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.SimpleCallbackInterface
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.rn_modules.base.AppReactContextBaseJavaModule
import com.drarolin.lbi.tabs.ContactTab
import com.drarolin.lbi.tabs.CountryTab
import com.drarolin.lbi.tabs.EventTab
import com.drarolin.lbi.tabs.PartnerWithUsTab
import com.drarolin.lbi.tabs.TrackingTab
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NativeNavigateModule(reactContext: ReactApplicationContext) : AppReactContextBaseJavaModule(reactContext) {

    /**
     * The string assigned here is the module's name, which differs from the class name.
     */
    init {
        name = "NativeNavigationModule"
    }
    @ReactMethod
    fun openActivity(name: String) {
        var intent = Intent()
        // Tab screens each get a distinct startIndex: Tracking 0, Exhibitions 1, Countries 2,
        // Partner 3, Contact 4. Company, Products, Mag and Chat get no extra.
        when (name) {
            "Company" -> {
                intent = Intent(currentActivity, AboutCompanyActivity::class.java)
            }
            "Contact" -> {
                intent = Intent(currentActivity, ContactTab::class.java)
                intent.putExtra("startIndex", 4)
            }
            "Products" -> {
                intent = Intent(currentActivity, ProductsActivity::class.java)
            }
            "Countries" -> {
                intent = Intent(currentActivity, CountryTab::class.java)
                intent.putExtra("startIndex", 2)
            }
            "Mag" -> {
                intent = Intent(currentActivity, MagzineActivity::class.java)
            }
            "Chat" -> {
                intent = Intent(currentActivity, ChatActivity::class.java)
            }
            "Partner" -> {
                intent = Intent(currentActivity, PartnerWithUsTab::class.java)
                intent.putExtra("startIndex", 3)
            }
            "Tracking" -> {
                intent = Intent(currentActivity, TrackingTab::class.java)
                intent.putExtra("startIndex", 0)
            }
            "Exhibitions" -> {
                intent = Intent(currentActivity, EventTab::class.java)
                intent.putExtra("startIndex", 1)
            }
        }

        startActivity(intent)
    }

    @ReactMethod
    fun openProductChat(prodId:Int, prodTitle:String, prdImage:String, pUrl:String, type:Int){
        // The dialog is not cancelable, so the screen stays blocked until one of the callbacks
        // below dismisses it.
        val pd = ProgressDialog(currentActivity);
        pd.setCancelable(false)
        pd.setMessage("Loading Conversation...")
        pd.show()
        // A missing current user is sent as id 0. The request runs asynchronously and reports back
        // through this callback object.
        Api().defaultService.createProductChatGroup(CURRENT_USER?.id ?: 0, prodId, prodTitle, prdImage, pUrl, type).enqueue(object :Callback<Api.CreateProductChatResponse> {
            override fun onFailure(call: Call<Api.CreateProductChatResponse>?, t: Throwable?) {
                // The toast is shown only if an activity is still attached when the failure
                // arrives.
                currentActivity?.let { "Failed ${t?.message}".toast(it) }
                pd.dismiss()
            }

            override fun onResponse(call: Call<Api.CreateProductChatResponse>?, response: Response<Api.CreateProductChatResponse>?) {
                pd.dismiss()
                // An error answer has no group to open
                if (response?.body()?.data == null) {
                    // The message comes from the body's own message when present, otherwise from
                    // the HTTP status message.
                    currentActivity?.let { "Failed ${response?.body()?.message ?: response?.message()}".toast(it) }
                    return
                }
                val intent = Intent(currentActivity, GroupMessagesActivity::class.java)
                // The null check above guarantees that body and data are present here.
                intent.putExtra("chatListItem",response?.body()!!.data)
                // The initial-message extra is added only when extras is non-empty, so otherwise
                // the opened screen finds no such key.
                if(response?.body()?.extras != null && response?.body()?.extras?.isEmpty() == false)
                    intent.putExtra("chatListItemInitMsg",response?.body()?.extras ?: "")
                startActivity(intent)
            }

        })
    }

    /**
     * Stores the script callback in a static slot on ProductsActivity, replacing any earlier one.
     * It fires whenever that screen calls onEvent.
     */
    @ReactMethod
    fun setupBackCallback(callback: com.facebook.react.bridge.Callback){
        ProductsActivity.callbackInterface = (object : SimpleCallbackInterface {
            override fun onEvent() {
                callback.invoke()
            }
        })
    }

    @ReactMethod
    fun showMsg(msg:String) {
        Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show()
    }

    private fun createProductChat(context: Context, prdId: Int) {
    }

    /**
     * Throws a NullPointerException when no activity is attached.
     */
    private fun startActivity(intent: Intent) {
        currentActivity!!.startActivity(intent)
    }
}

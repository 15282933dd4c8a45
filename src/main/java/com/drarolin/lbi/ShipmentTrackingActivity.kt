/*
 * Shows the current user's sample tracking entries and reloads them each time the network
 * connection comes back. onCreate binds the list view to an adapter over the shared samples list;
 * tapping an entry opens the details screen with that entry encoded as JSON. On reconnect the list
 * is cleared and hidden, then an asynchronous Retrofit request fills it and switches between the
 * list and the empty message.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.drarolin.lbi.adapters.ShipmentsItemsAdapter
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.calling.hide
import com.drarolin.lbi.models.SampleTracking
import kotlinx.android.synthetic.main.activity_shipment_tracking.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShipmentTrackingActivity : ReactNativeViewsActivity() {

    /**
     * The adapter and the network callback share this one list, so it is changed in place and the
     * adapter is told to redraw with notifyDataSetChanged.
     */
    val samples = ArrayList<SampleTracking>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_tracking)
        setupToolbar("Sample Tracking")

        shipmentsList.layoutManager = LinearLayoutManager(this)
        shipmentsList.adapter = ShipmentsItemsAdapter(samples, { position, selectedItem ->
            val intent = Intent(this, ShipmentTrackingDetailsActivity::class.java)
            // The details screen gets the entry as a JSON string under the key "sample".
            intent.putExtra("sample", Gson().toJson(selectedItem))
            startActivity(intent)
        })
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        if (isConnected) {
            // Each reconnect refetches the whole list, so the old entries are cleared first, and
            // again when each response arrives; otherwise they would be added twice.
            samples.clear()

            // The list stays hidden from here until a response arrives.
            shipmentsList.hide()
            shipmentsList.adapter!!.notifyDataSetChanged()

            val service = Api().defaultService
            val currentUser = CURRENT_USER
            // With no current user nothing is requested, so the list stays empty and hidden.
            if (currentUser != null) {
                service.getSampleTracking(currentUser.id).enqueue(object : Callback<Api.SampleTrackingResponse> {
                    override fun onResponse(call: Call<Api.SampleTrackingResponse>?, response: Response<Api.SampleTrackingResponse>?) {
                        samples.clear()
                        // A null response or body becomes an empty list, so the empty message
                        // shows rather than a crash.
                        samples.addAll(response?.body()?.data ?: emptyList())

                        shipmentsList.adapter!!.notifyDataSetChanged()
                        shipmentsList.visibility = View.VISIBLE
                        // For example, a response with zero entries gives size 0, so the message
                        // is shown while the empty list is visible.
                        if (samples.size <= 0){
                            noDataMsg.visibility = View.VISIBLE
                        } else {
                            noDataMsg.visibility = View.GONE
                        }
                    }

                    // On failure the list stays hidden and an error is shown.
                    override fun onFailure(call: Call<Api.SampleTrackingResponse>?, t: Throwable?) {
                        toast("Error while loading", this@ShipmentTrackingActivity)
                    }

                })
            }

        }
    }
}

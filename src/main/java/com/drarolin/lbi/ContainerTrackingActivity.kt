/*
 * Lists the current user's container shipments and opens a details screen for a tapped row.
 * Loading is driven by the base class's connectivity callback rather than by onCreate. Each
 * reconnect clears the list and requests the user's containers, and the response refills the list
 * the adapter was built on. The list view is shown again only when a response arrives, with an
 * empty-state message if no rows came back.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.drarolin.lbi.adapters.ContainerItemsAdapter
import com.drarolin.lbi.base.Api
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.calling.hide
import com.drarolin.lbi.models.ContainerTracking
import com.drarolin.lbi.views.CustomFontTextView
import kotlinx.android.synthetic.main.activity_container_tracking.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContainerTrackingActivity : ReactNativeViewsActivity() {
    /**
     * Backing list handed to the adapter in onCreate. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same list.
     */
    val containerTrackingData = arrayListOf<ContainerTracking>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_tracking)

        setupToolbar("Container Tracking")

        shipmentsList.layoutManager = LinearLayoutManager(this)
        shipmentsList.adapter = ContainerItemsAdapter(containerTrackingData) { pos, cont ->
            val intent = Intent(this, ContainerTrackingDetailsActivity::class.java)
            // The tapped container is passed to the details screen as a Gson JSON string under the
            // container key.
            intent.putExtra("container", Gson().toJson(cont))
            startActivity(intent)
        }
    }

    /**
     * Reloads on every reconnect. Each response replaces the rows, so repeated connect events do
     * not duplicate them.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        if (isConnected) {
            containerTrackingData.clear()
            // Stays hidden until a response arrives. On failure it stays hidden and an error is shown.
            shipmentsList.hide()
            shipmentsList.adapter!!.notifyDataSetChanged()

            val api = Api().defaultService
            // With no current user, no request is made and the list stays hidden.
            CURRENT_USER?.let { user ->
                api.getContainer(user.id).enqueue(object : Callback<Api.ContainerTrackingResponse> {
                    override fun onResponse(call: Call<Api.ContainerTrackingResponse>?, response: Response<Api.ContainerTrackingResponse>?) {
                        containerTrackingData.clear()
                        // A null response or body gives an empty list, so an error status also
                        // shows the no-data message.
                        containerTrackingData.addAll(response?.body()?.data ?: emptyList())
                        shipmentsList.adapter!!.notifyDataSetChanged()
                        shipmentsList.visibility = View.VISIBLE
                        if (containerTrackingData.size <= 0) {
                            (findViewById(R.id.noDataMsg) as CustomFontTextView).visibility = View.VISIBLE
                        } else {
                            (findViewById(R.id.noDataMsg) as CustomFontTextView).visibility = View.GONE
                        }
                    }

                    override fun onFailure(call: Call<Api.ContainerTrackingResponse>?, t: Throwable?) {
                        toast("Error while loading", this@ContainerTrackingActivity)
                    }
                })
            }
        }
    }
}

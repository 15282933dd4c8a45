package com.drarolin.lbi

import android.os.Bundle
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.SimpleCallbackInterface

class ProductsActivity : ReactNativeViewsActivity() {
    companion object {
        /**
         * Shared by all instances. When it is set, the back button calls it instead of the base
         * behaviour.
         */
        var callbackInterface: SimpleCallbackInterface? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products)
        setupToolbar("Products")

        // Read at each click: JavaScript sets the callback once its module runs, after onCreate.
        backBtn?.setOnClickListener { _ ->
            try {
                // Without a callback the default back press runs; if the callback throws, the trace
                // is printed and the default back press runs instead.
                callbackInterface?.onEvent() ?: super.onBackPressed()
            } catch (e: Exception) {
                e.printStackTrace()
                super.onBackPressed()
            }
        }
    }
}

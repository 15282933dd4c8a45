/*
 * Shows one product's details. The product is read from the Serializable "product" extra and
 * passed as JSON to addParameter before super.onCreate runs; a null Product_Name gives the title
 * "Details".
 */
package com.drarolin.lbi

import android.os.Bundle
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.toJson
import com.drarolin.lbi.models.Product

class ProductDetails : ReactNativeViewsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val product = intent.getSerializableExtra("product") as Product
        this.addParameter("product", product.toJson())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)

        setupToolbar(product.Product_Name ?: "Details")
    }
}

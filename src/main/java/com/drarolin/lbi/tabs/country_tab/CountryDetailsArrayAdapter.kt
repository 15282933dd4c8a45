/*
 * Declares a class built from a Context and a CountryDetails list.
 */
package com.drarolin.lbi.tabs.country_tab

import android.content.Context

class CountryDetailsArrayAdapter(context: Context, objects: List<CountryDetails>)

/*
 * Holds an icon code, text, optional nested CountryModel and tap callback.
 */
package com.drarolin.lbi.tabs.country_tab

data class CountryDetails(val icon: String = "f042", val text: String = "", val nestedList: CountryModel? = null, val onTap: () -> Unit = {})

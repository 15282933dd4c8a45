/*
 * Declares an empty class that CountryDetails holds as optional nested data.
 */
package com.drarolin.lbi.tabs.country_tab

class CountryModel

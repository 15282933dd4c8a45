/*
 * Serializable product record in which every field is a nullable String starting at null, so
 * callers must null-check each value and convert any non-text data themselves.
 */
package com.drarolin.lbi.models

import java.io.Serializable

class Product : Serializable {
    var ProductID: String? = null
    var CompanyID: String? = null
    var Product_Name: String? = null
    var Ranking: String? = null
    var Product_Detail: String? = null
    var Product_TagLine: String? = null
    var Product_Image: String? = null
    var MainSectionID: String? = null
    var CategoryID: String? = null
    var Company_Ranking: String? = null
    var isShow: String? = null
    var isHome: String? = null


}

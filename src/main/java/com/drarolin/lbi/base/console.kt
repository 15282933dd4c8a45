/*
 * Logs values at error level, joined by commas, so log("noti", 5, null) prints "5,null".
 */
package com.drarolin.lbi.base

import android.util.Log

object console {
    fun log(key: String, vararg values: Any?) {
        Log.e(key, values.joinToString(separator = ","))
    }
}

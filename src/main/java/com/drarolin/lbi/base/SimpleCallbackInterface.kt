/*
 * A single no-argument callback used to report that something happened.
 */
package com.drarolin.lbi.base

interface SimpleCallbackInterface {
    fun onEvent()
}

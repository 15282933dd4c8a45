/*
 * Wraps ProgressDialog with setters that return the same instance, so title, message and
 * cancelability can be chained before show().
 */
package com.drarolin.lbi.base

import android.app.ProgressDialog
import android.content.Context

class ProgressDialogBuilder(context: Context) : ProgressDialog(context) {

    fun title(title: String): ProgressDialogBuilder {
        super.setTitle(title)
        return this
    }

    fun message(message: String): ProgressDialogBuilder {
        super.setMessage(message)
        return this
    }

    fun cancelable(cancelable: Boolean): ProgressDialogBuilder {
        super.setCancelable(cancelable)
        return this
    }
}

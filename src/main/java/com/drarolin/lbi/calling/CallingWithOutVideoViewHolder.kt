/*
 * Adds nothing to VideoItemConnectedViewHolder; it exists only as a distinct holder type.
 */
package com.drarolin.lbi.calling

import android.view.View

class CallingWithOutVideoViewHolder (v: View, isAdmin: Boolean) : VideoItemConnectedViewHolder(v, isAdmin)

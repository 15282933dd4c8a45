/*
 * Item holder that adds nothing; all behavior comes from VideoItemViewHolder.
 */
package com.drarolin.lbi.calling

import android.view.View

class BlankViewHolder(v: View, isAdmin: Boolean): VideoItemViewHolder (v, isAdmin){

}

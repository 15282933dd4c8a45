/*
 * Loads vector drawables through the support library and can tint one or render it to a bitmap.
 */
package com.drarolin.lbi.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat

object VectorDrawableUtils {
    
    /**
     * VectorDrawableCompat.create returns null when the resource cannot be inflated as a vector.
     */
    fun getDrawable(context: Context, drawableResId: Int): Drawable? {
        return VectorDrawableCompat.create(context.resources, drawableResId, context.theme)
    }

    /**
     * colorResId is a color resource id, not a color value. SRC_IN keeps the shape and replaces
     * its colour. Throws if the drawable is null.
     */
    fun getDrawable(context: Context, drawableResId: Int, colorResId: Int): Drawable {
        val drawable = getDrawable(context, drawableResId)!!
        drawable.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * The bitmap takes the drawable's intrinsic pixel size, so both dimensions must be positive
     * for createBitmap to succeed.
     */
    fun getBitmap(context: Context, drawableId: Int): Bitmap {
        val drawable = getDrawable(context, drawableId)!!
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds are set to the full canvas so the vector fills the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}

/*
 * Shows icon-font glyphs. Each constructor picks and loads a font file through setFont, and
 * setText turns a hex code point string into the matching character before display.
 */
package com.drarolin.lbi.views

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView

import com.drarolin.lbi.R

class FontAwesomeView : CustomFontTextView {


    constructor(context: Context) : super(context){
        setFont(null, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet){
        setFont(attributeSet, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr){
        setFont(attributeSet, null)
    }

    // Turns a hex code point such as "f0c8" into its glyph
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // For "f0c8" this builds "&#xf0c8;", which fromHtml decodes to the single character
        // U+F0C8.
        val source = "&#x$text;"
        super.setText(Html.fromHtml(source).toString(), type)
    }

    override fun setFont(attributeSet: AttributeSet?, defaultFont: String?) {
        // Every constructor here passes null, so "fa-solid" is the starting font unless the layout
        // attribute overrides it.
        fontFile = defaultFont ?: "fa-solid"

        if(attributeSet != null){
            // Reads the first attribute of the FontAwesomeView styleable. A value such as
            // "regular" becomes "fa-regular".
            val array = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.FontAwesomeView, 0, 0)
            val font = array.getString(0)
            if (font != null) {
                fontFile = "fa-$font"
            }
            // The TypedArray must be recycled once read so the framework can reuse it.
            array.recycle()
        }

        // For "fa-solid" this loads assets/fonts/fa-solid.ttf, and createFromAsset throws if that
        // asset is missing.
        setTypeface(Typeface.createFromAsset(context.applicationContext.assets, "fonts/" + fontFile + ".ttf"), Typeface.NORMAL)
    }
}

package com.drarolin.lbi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;
import com.drarolin.lbi.R;

/**
 * A custom FAB button with custom font
 */
public class CustomTextViewFab extends FloatingActionButton{

    /**
     * The font file name
     */
    String fontFile;

    /**
     * No constructor calls setFont, so fontFile stays null until a caller does.
     */
    public CustomTextViewFab(Context context) {
        super(context);
    }

    public CustomTextViewFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextViewFab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomTextViewFab(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Method responsible for resolving the custom font
     * @param attrs attributes within custom text view xml tag
     * @param font the font to be applied
     */
    public void setFont(AttributeSet attrs, String font){
        // Every call resets the font to the passed name or the default first. A layout attribute
        // then replaces it, for that call only.
        fontFile = (font == null) ? "Montserrat-Light" : font;

        if(attrs != null) {
            //Get attributes based on the styleable "CustomFontTextView" in attrs.xml
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);

            if (a.getString(0) != null) {
                fontFile = a.getString(0);
            }
            a.recycle();
        }
        //Load custom font file, throws an exception if file not found; the typeface is not applied
        Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/"+fontFile+".ttf");
    }
}

package com.drarolin.lbi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;

import com.drarolin.lbi.R;

/**
 * Custom Text View, Performs custom view text functions such as displaying custom font.
 */
public class CustomFontTextView extends AppCompatTextView {

    /**
     * The font file name
     */
    String fontFile;

    public CustomFontTextView(Context context) {
        super(context);
        // TextView's own constructor also calls setText before this runs. That earlier call finds
        // fontFile null and applies the default, and this call then reads any layout attribute.
        setFont(null, null);
    }

    public CustomFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs, null);
    }

    public CustomFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(attrs, null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        //By passing the current fontFile, it ensures that the same font file that was set early in the
        //constructor of this class will be used when setText() loads font
        setFont(null, fontFile);
    }

    /**
     * A method to display text that is html safe
     * @param htmlTxt to be displayed
     */
    public void setHtmlText(String htmlTxt){
        // This goes through setText, so the custom font is applied again after the HTML text is
        // set.
        setText(Html.fromHtml(htmlTxt));
    }

    /**
     * Method responsible for setting the custom font
     * @param attrs attributes within custom text view xml tag
     * @param font the font to be applied
     */
    public void setFont(AttributeSet attrs, String font){

        //Ensuring that if no font file was set in layout, then set to default font
        if(fontFile == null) {
            if (font == null){
                fontFile = "Montserrat-Regular";
            }else {
                fontFile = font;
            }
        }

        if(attrs != null) {
            //Get attributes based on the styleable "CustomFontTextView" in attrs.xml
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);

            // The attribute at index 0 overrides both the default and any passed font.
            if (a.getString(0) != null) {
                fontFile = a.getString(0);
            }
            a.recycle();
        }

        //Set custom font file, throws an exception if file not found
        setTypeface(Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/"+fontFile+".ttf"), Typeface.NORMAL);
    }

}

package com.drarolin.lbi.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.drarolin.lbi.R;

/**
 * custom toolbar that tints its menu icons
 */
public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * method to inflate the toolbar's menu and tint its icons with a custom color
     * @param menuRes res id for menu
     */
    @Override
    public void inflateMenu(@MenuRes int menuRes) {
        // Icons exist only after the parent inflates the menu, so tinting must follow this call.
        // Items added to the menu later are not tinted.
        super.inflateMenu(menuRes);
        Menu menu = this.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable icon = menuItem.getIcon();
            if(icon != null) {
                icon = applyTint(icon);
                menuItem.setIcon(icon);
            }
        }
    }

    /**
     * method to tint a menu item icon with custom color
     * @param drawable the drawable to tint
     * @return tinted drawable
     */
    public Drawable applyTint(Drawable drawable){
        // SRC_IN keeps the icon's alpha shape and paints every visible pixel white. The filter is
        // set on the drawable passed in, which is also returned.
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.SRC_IN));
        return drawable;
    }
}

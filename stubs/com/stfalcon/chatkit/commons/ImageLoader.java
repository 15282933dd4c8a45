// Stand-in for chatkit (no registry here serves it): the app's hook that loads an avatar url into an ImageView.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}

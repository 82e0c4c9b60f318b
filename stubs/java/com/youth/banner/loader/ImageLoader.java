// Stands in for com.youth.banner.loader.ImageLoader: the app's hook that draws one banner item into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Unlike the library's ImageLoader, this stub has no createImageView, which there returns a plain
 * new ImageView.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

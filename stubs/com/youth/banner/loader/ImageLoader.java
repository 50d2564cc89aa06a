// Replacement of Banner's ImageLoader written for this app: how the banner puts one image (a URL, file, ...) into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

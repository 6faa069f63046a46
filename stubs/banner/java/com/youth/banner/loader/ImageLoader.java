// Stand-in for the Banner library's image loader (the library is not served): only what the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the image at path (any model the loader understands) in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

/*
 * Delivers a decoded thumbnail to one cell only if the ImageView's tag still equals the requested
 * path, then clears the tag to mark the cell as filled.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ThumbnailTarget {
    private final ImageView imageView;
    private final String photoPath;

    public ThumbnailTarget(ImageView view, String path) {
        imageView = view;
        photoPath = path;
    }

    public void setDrawable(BitmapDrawable drawable) {
        // the cell may have been rebound to another photo meanwhile
        if (photoPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}

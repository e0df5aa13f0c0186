/*
 * Full-screen photo screen opened from the gallery grid: the base onCreate installs a bare
 * ImageView as the whole content, and this onCreate then decodes one asset into it. It tells the
 * base class it is a detail screen with a reachable parent, so the up arrow shows and closes it.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Gallery202825_Content extends AndromoActivity {

    protected ImageView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the base onCreate calls setContentView, which creates photoView
        // before it is used below.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery202825_activity_title);
        // A missing extra gives position 0, the first file name of the Gallery202825_photo_files
        // array.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoNames = getResources().getStringArray(R.array.Gallery202825_photo_files);
        try {
            InputStream in = getAssets().open("Gallery202825/gallery_975374_604137_202825/" + photoNames[position]);
            try {
                photoView.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An unreadable asset is only logged, and the view stays empty.
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery202825_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        photoView = new ImageView(this);
        setContentView(photoView);
    }
}

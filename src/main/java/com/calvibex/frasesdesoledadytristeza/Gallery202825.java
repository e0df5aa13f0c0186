/*
 * Shows a grid of photo thumbnails listed in a packaged string array of asset file names, and lets
 * the user open, share or set a photo as wallpaper. onCreate measures the screen to choose a
 * column count and thumbnail size and hands them to PhotoAdapter. Its ThumbnailHolder sends taps
 * to openContent and long-press menus to onContextItemSelected, with the menu item id carrying the
 * adapter position. The wallpaper path first checks the storage write permission and parks the
 * position in pendingPosition until onRequestPermissionsResult resumes it. It then copies the
 * asset into public Pictures storage through exportImage and offers it to a "set as" chooser,
 * while wallpaperPending links a direct WallpaperManager write to WallpaperReceiver's success
 * toast.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes itself as the ItemClickListener to every thumbnail, so a tap on any grid cell ends in
 * openContent with that cell's position.
 */
public class Gallery202825 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so that the static nested adapter and holder classes can read these flags without an
     * activity reference; wallpaperEnabled is computed once, when the class loads.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.FeatureChecker featureChecker = new AndromoActivity.FeatureChecker();
    /**
     * -1 means the setting has not been loaded yet; onCreate reads it from SpanSettings only in
     * that case.
     */
    int spanSetting = -1;
    /**
     * Set to 2 before a permission prompt; the rationale dialog's listener reads it later, and 2
     * is the only code onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the chosen photo's position while the permission prompt is open, because the result
     * callback gets no position of its own.
     */
    private int pendingPosition;
    private int unusedIndex = -1;
    /**
     * Set to true just before a direct setStream and cleared on failure or by WallpaperReceiver,
     * so the success toast only follows wallpaper changes started here.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing decoration; 0 or any other value selects a single-column
     * list.
     */
    private int layoutStyle = 1;

    private Uri exportImage(int position, boolean forWallpaper) {
        String photoPath = getPhotoPath(position);
        Uri uri;
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
        } else {
            uri = null;
        }
        if (uri == null) {
            return null;
        }
        File dstFile;
        String fileName = uri.getLastPathSegment();
        // The extension keeps its dot: "rain.jpg" gives ".jpg".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                fileExt = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExt = ".jpg";
        }
        File saveFolder;
        // From FROYO on, the system's public Pictures directory is used; older builds build the
        // same layout by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases de Soledad y Tristeza");
        } else {
            saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases de Soledad y Tristeza");
        }
        if (!saveFolder.exists()) {
            // Creates any missing parent folders so that the copy target has a folder to land in.
            saveFolder.mkdirs();
        }
        String parentPath = saveFolder.getAbsolutePath();

        String outputUriString;
        if (parentPath != null) {
            outputUriString = uniqueFileUri(parentPath, fileName, fileExt);
        } else {
            outputUriString = null;
        }
        Uri outputUri;
        if (outputUriString != null) {
            outputUri = Uri.parse(outputUriString);
            if (outputUri != null) {
                dstFile = new File(outputUri.getPath());
            } else {
                dstFile = null;
            }
        } else {
            dstFile = null;
            outputUri = null;
        }
        // Duplicate the image
        if (dstFile != null) {
            try {
                // openFd gives a descriptor for the packaged asset; after the copy, the scanner
                // broadcast asks the media store to index the new file.
                copyStream(getResources().getAssets().openFd(photoPath), dstFile);
                // Notify the MediaScanner about the new file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputUri;
    }

    private static String uniqueFileUri(String path, String fileName, String fileExt) {
        String testName = fileName + fileExt;
        File testFile = new File(path, testName);
        int suffix = 0;
        while (testFile.exists()) {
            suffix++;
            testName = fileName + suffix + fileExt;
            testFile = new File(path, testName);
        }
        return "file://" + path + File.separator + testName;
    }

    /**
     * Streams the asset into dst in 8 KB buffered chunks. Both streams are closed in finally, and
     * errors from the copy or from closing are logged and then rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream; only len bytes are written because the last chunk
            // is usually shorter than the buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the file name in the photo_files array and prefixes it with the asset folder. The
     * position comes from the adapter, which lists photo_index_files, so both arrays must hold the
     * photos in the same order. A position outside the array throws.
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(R.array.Gallery202825_photo_files);
        String photo = "";
        if (photoNames[position] != "") {
            photo = "Gallery202825/gallery_975374_604137_202825/" + photoNames[position];
        }
        return photo;
    }

    /**
     * Does nothing when wallpaper is disabled. Otherwise it takes one of two routes: writing the
     * asset straight to WallpaperManager, or exporting a copy and letting another app set it
     * through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String photoPath = null;
        // The direct route is used only before GINGERBREAD and when WallpaperHelper reports no
        // chooser support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
            photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so that it is already true when the wallpaper-changed
                    // broadcast reaches WallpaperReceiver.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(photoPath);
                    WallpaperManager.getInstance(this).setStream(in);
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        } else {
            if (wallpaperEnabled) {
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true on this branch, so the copy is named "wallpaper"
                    // with a numeric suffix as needed.
                    Uri selectedImageURI = exportImage(position, wallpaperEnabled);
                    File file = new File(selectedImageURI.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{android.provider.MediaStore.Images.Media._ID},
                            android.provider.MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        selectedImageURI = Uri.withAppendedPath(
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(imageID));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(android.provider.MediaStore.Images.Media.DATA, filePath);
                        selectedImageURI = getContentResolver().insert(
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        selectedImageURI = null;
                    }

                    if (selectedImageURI != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(selectedImageURI, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the content Uri, which it could
                        // not read with its own permissions.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // When no app handles ATTACH_DATA, WallpaperHelper's fallback is shown
                            // if it has one; otherwise the asset is written directly, as on the
                            // older route.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(in);
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openContent(int index) {
        try {
            Class<?> activity = Class.forName("com.calvibex.frasesdesoledadytristeza.Gallery202825_Content");
            Intent intent = new Intent(this, activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            DetailNavigator.open(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery202825_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the "material" feature is present.
        return featureChecker.hasFeature(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (!wallpaperEnabled) {
                    break;
                }
                permissionRequestCode = 2;
                pendingPosition = position;
                // Granted permission sets the wallpaper at once. Otherwise the user either sees a
                // rationale dialog first or is asked directly, and both routes use request code 2.
                int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only the OK button requests the permission; Cancel
                                        // closes the dialog and leaves pendingPosition unused.
                                        ActivityCompat.requestPermissions(Gallery202825.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        AlertDialog rationaleDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
                        rationaleDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                    // Returns true without setting anything; the work resumes in
                    // onRequestPermissionsResult if the user grants permission.
                    break;
                } else {
                    setAsWallpaper(pendingPosition);
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String photoPath = getPhotoPath(position);
                    Intent chooserIntent = null;
                    if (photoPath != "") {
                        if (shareEnabled) {
                            // The stream Uri is the app's provider authority followed by the asset
                            // path, so no copy is made for sharing; the MIME type is always
                            // image/jpeg.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.calvibex.frasesdesoledadytristeza.provider.FileAssetProvider/" + photoPath));
                            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (spanSetting == -1) {
            spanSetting = SpanSettings.read(this);
        }
        setToolbarTitle(R.string.Gallery202825_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            {
                // Example: 1080x1920 portrait gives thumbSize min(360,640)=360 and 1080/360=3
                // columns, an exact fit, so it stays 360. 1920x1080 landscape gives 360,
                // 1920/360=5 < 5.33, so 6 columns and thumbSize 1920/6=320.
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int displayWidth = display.getWidth();
                int displayHeight = display.getHeight();
                // one third of the smaller screen dimension, regardless of orientation
                thumbSize = Math.min(displayWidth / 3, displayHeight / 3);
                // store floor(displayWidth/thumbSize) columns
                columnCount = displayWidth / thumbSize;
                // if thumbSize does not divide displayWidth evenly then add a column
                if (columnCount < ((double) displayWidth) / thumbSize) {
                    ++columnCount;
                }
                // finally expand to max width
                thumbSize = displayWidth / columnCount;
            }
            // All cells have the same computed size, so the list's own size never depends on its
            // contents.
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final thumbSize, so the column count and the cell size together
            // fill the screen width.
            adapter = new PhotoAdapter(this, thumbSize, this);
            if (layoutStyle == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.f));
            }
            recyclerView.setAdapter(adapter);
        }
        // The same call is repeated in onDelayedAdLoad with the same container view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Reacts to every wallpaper-changed broadcast but shows the toast only while wallpaperPending
     * is set, then clears the flag so the toast appears once.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so it reaches the activity only through ItemClickListener. The thumbnail file list
     * is read once in the constructor, and its length is the item count.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                android.view.View.OnClickListener, android.view.View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            /**
             * Each thumbnail gets square size-by-size layout params, and the long-press menu is
             * attached only when wallpaper or share is enabled.
             */
            public ThumbnailHolder(View v, int size, ItemClickListener clickListener) {
                super(v);
                listener = clickListener;
                v.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the holder's current position at click time, not
                    // the one it had when bound.
                    int position = getAdapterPosition();
                    listener.openContent(position);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu,
                    View v,
                    android.view.ContextMenu.ContextMenuInfo menuInfo
            ) {
                // The position becomes each menu item's id, and the group ids 1 and 3 match the
                // cases in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private int thumbSize;
        private ImageLoader imageLoader = null;
        private ItemClickListener clickListener;

        String[] photoFiles;
        int photoArrayId = R.array.Gallery202825_photo_index_files;
        Resources resources;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if ((thumbHolder == null) || (thumbHolder.thumbnail == null)) {
                return;
            }
            String photoPath = "Gallery202825/gallery_975374_604137_202825/" + photoFiles[position];
            ThumbnailTarget imageTarget = new ThumbnailTarget(thumbHolder.thumbnail, photoPath);
            thumbHolder.thumbnail.setTag(photoPath);
            BitmapDrawable icon = imageLoader.getDrawable(photoPath, imageTarget);
            if (icon != null) {
                thumbHolder.thumbnail.setImageDrawable(icon);
                thumbHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }
    }
}

/*
 * Robolectric tests that drive the gallery end to end. Each test launches the launcher activity
 * and finds the photo grid. The tests then check the thumbnails, tapping into the photo screen,
 * the long-press menu, sharing through a content URI, and exporting a photo as wallpaper through
 * the storage permission flow. The helpers read the expected bytes straight from the gallery's
 * asset folder, so each assertion compares what the app produced with the source photo.
 */
package com.calvibex.frasesdesoledadytristeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery202825Test {
    /**
     * This is the same asset folder that Gallery202825_Content reads; the photo at position n is
     * photo_(n+1).jpg.
     */
    private static final String FOLDER = "Gallery202825/gallery_975374_604137_202825/";
    /**
     * Expected bitmap widths of the photos by grid position; the tests assume at least three
     * cells.
     */
    private static final int[] WIDTHS = {40, 60, 80};

    private Gallery202825 gallery;
    private GridView grid;

    // Starts the activity that the manifest names as MAIN/LAUNCHER, as the launcher would.
    @SuppressWarnings("unchecked")
    private void startGallery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The later cast to Gallery202825 fails if the manifest names another launcher activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the grid exists and is laid
        // out before findViewById.
        gallery = (Gallery202825) Robolectric.buildActivity(launcher, launch).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // Runs the queued main-looper tasks so that work posted during startup finishes before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /**
     * Reads the stream to its end and closes it even when reading throws.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private byte[] photoBytes(int position) throws IOException {
        // Position 0 maps to photo_1.jpg, so position 2 reads photo_3.jpg.
        return read(gallery.getAssets().open(FOLDER + "photo_" + (position + 1) + ".jpg"));
    }

    private ContextMenuBuilder contextMenu(int position) {
        // Builds the long-press menu for one cell as a real long press would, without showing it.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        grid.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item in the group, or null if none; group 1 is wallpaper and group 3 is
     * share.
     */
    private MenuItem menuItem(int position, int groupId) {
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private File saved(String name) {
        // Exported wallpapers are expected in an app-named folder under the public Pictures
        // directory.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, "Frases de Soledad y Tristeza/" + name);
    }

    @Test
    public void launcherShowsTitleAndGridOfDecodedThumbnails() throws Exception {
        startGallery();
        assertEquals(gallery.getString(R.string.Gallery202825_activity_title), gallery.getTitle().toString());
        int count = gallery.getResources().getStringArray(R.array.Gallery202825_photo_index_files).length;
        assertEquals(count, grid.getChildCount());
        for (int i = 0; i < count; i++) {
            // Decoding runs on a background thread, so this polls up to 500 times at 10 ms, about
            // five seconds. Each pass runs the main looper so that the posted result lands.
            for (int wait = 0; wait < 500 && thumbnail(i).getDrawable() == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            BitmapDrawable drawable = (BitmapDrawable) thumbnail(i).getDrawable();
            assertEquals(WIDTHS[i], drawable.getBitmap().getWidth());
            // A null tag shows that ThumbnailTarget accepted the drawable for this cell.
            assertNull(thumbnail(i).getTag());
        }
    }

    @Test
    public void tapOpensThePhotoScreenAndUpClosesIt() throws Exception {
        startGallery();
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery202825_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // The photo decodes synchronously in onCreate, so no waiting is needed here.
        Gallery202825_Content content = Robolectric.buildActivity(Gallery202825_Content.class, opened).setup().get();
        BitmapDrawable shown = (BitmapDrawable) content.photoView.getDrawable();
        assertEquals(WIDTHS[1], shown.getBitmap().getWidth());
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Simulates the up arrow; the base activity finishes instead of starting the parent.
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatCell() throws Exception {
        startGallery();
        ContextMenuBuilder menu = contextMenu(2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        // Both items share item id 2, so the selection handler has to tell wallpaper and share
        // apart by group.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void shareSendsThePhotoThroughTheProvider() throws Exception {
        startGallery();
        // Group 3 on the third cell is share; true means the handler consumed it.
        assertTrue(gallery.onContextItemSelected(menuItem(2, 3)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must resolve through the content resolver to the asset's exact bytes.
        assertArrayEquals(photoBytes(2), read(gallery.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperAsksForStoragePermissionFirst() throws Exception {
        startGallery();
        // Without the permission granted, choosing wallpaper first requests it with request code
        // 2.
        gallery.onContextItemSelected(menuItem(0, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved("wallpaper.jpg").exists());

        // Second round, on a fresh activity: when a rationale should be shown, a dialog explains
        // first, and the request follows only after its positive button.
        startGallery();
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        gallery.onContextItemSelected(menuItem(0, 1));
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedWallpaperExportsThePhotoAndOffersSetAs() throws Exception {
        startGallery();
        gallery.onContextItemSelected(menuItem(1, 1));
        // Answers the request as granted, after which the export writes wallpaper.jpg.
        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(photoBytes(1), read(new FileInputStream(saved("wallpaper.jpg"))));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent points into the MediaStore images table rather than at a file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // Once the permission is held, wallpaper exports at once without a request; a second
        // export is named wallpaper1.jpg instead of overwriting the first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onContextItemSelected(menuItem(1, 1));
        assertArrayEquals(photoBytes(1), read(new FileInputStream(saved("wallpaper1.jpg"))));
    }

    @Test
    public void wallpaperIsSetDirectlyWhenNoAppTakesTheChooser() throws Exception {
        startGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity throw when no activity resolves the intent, forcing
        // the app to set the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        gallery.onContextItemSelected(menuItem(2, 1));
        // The wallpaper manager should now hold the third photo, 80 px wide.
        assertEquals(WIDTHS[2], shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // The success toast appears only after the wallpaper-changed broadcast arrives.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Gives fixed answers: the wallpaper chooser counts as supported and no fallback is offered,
 * though showFallback still opens the system set-wallpaper screen.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {
    public static boolean supportsChooser() {
        return true;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

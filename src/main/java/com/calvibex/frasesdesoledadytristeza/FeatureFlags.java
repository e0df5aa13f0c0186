/*
 * Wallpaper is never reported as disabled, because the flag is a fixed false.
 */
package com.calvibex.frasesdesoledadytristeza;

public final class FeatureFlags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}

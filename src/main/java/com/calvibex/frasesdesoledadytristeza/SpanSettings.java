/*
 * Reads the int saved under the span key in the default shared preferences, or 0 when none is
 * saved.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SpanSettings {
    public static int read(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("span", 0);
    }
}

/*
 * Starts the given intent from the given activity, with no extra flags and no result expected.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.app.Activity;
import android.content.Intent;

public final class DetailNavigator {
    public static void open(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

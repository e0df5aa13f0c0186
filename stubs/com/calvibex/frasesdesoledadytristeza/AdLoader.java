// Stand-in for the ad network, which is not rebuilt: no ad is served, so the ad slot is hidden.
package com.calvibex.frasesdesoledadytristeza;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void load(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Base for the app's screens: onCreate lets the subclass build its content view, then shows the
 * action bar's up arrow only when the subclass reports its parent as reachable. A press on that
 * arrow finishes the screen under the same condition rather than starting a parent. The remaining
 * abstract methods let each subclass give analytics labels, window colour handling, parent class
 * names and toolbar use.
 */
package com.calvibex.frasesdesoledadytristeza;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.Arrays;

public abstract class AndromoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    // Hook of the ad network; this app has none.
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    public static class FeatureChecker {
        public boolean hasFeature(Context context, String feature) {
            // Looks the name up in the app_features string array resource by exact, case-sensitive
            // match; a name that is not listed gives false.
            return Arrays.asList(context.getResources().getStringArray(R.array.app_features)).contains(feature);
        }
    }
}

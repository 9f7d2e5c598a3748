/*
 * Checks the apps tab. An app whose launcher activity exists on the device offers to open, and one
 * without it offers to download and then starts the package installer. The shadow package manager
 * is given the wallpapers launcher before start(), so the tab sees that app as installed from its
 * first load. The row helper walks the view tree to find each app's row by its name label.
 */
package com.zenbedor.ui.setting.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.folkking.App;
import com.zenbedor.folkking.R;
import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithStartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest extends WithStartedApp {

    @Test
    public void appsTabDownloadsAnAppAndOpensOneThatIsInstalled() {
        // the second app is on this device already
        ComponentName wallpapers = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Main");
        // Both the activity and a MAIN/LAUNCHER filter are registered, because a launch intent for
        // the package resolves only through such a filter.
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(wallpapers);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(wallpapers,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        start();
        activity.getMainControl().setCurrentTab(3);
        final View tab = activity.findViewById(R.id.tabview4);
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Drawing on each poll gives the list a layout pass, so its rows exist as child
                // views for row to find.
                draw();
                return row(tab, "壁纸大全") != null;
            }
        });
        View first = row(tab, "漫画工具");
        View second = row(tab, "壁纸大全");
        assertEquals("下载", ((TextView) first.findViewById(R.id.appbtn)).getText());
        assertEquals("打开", ((TextView) second.findViewById(R.id.appbtn)).getText());

        second.findViewById(R.id.appbtn).performClick();
        // The open click starts an activity from the main activity, so the started intent is read
        // from that activity's shadow.
        assertEquals("com.example.wallpapers", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        first.findViewById(R.id.appbtn).performClick();
        // The install intent is started from the application context after the download, so the
        // wait peeks at the application's queue without consuming it, and the next line then takes
        // it.
        runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return shadowOf(App.getInstance()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("com.example.comictool.apk"));
    }

    /** The row that shows this app's name, or null. */
    private static View row(View v, String name) {
        // Only the name label is matched; contentEquals compares against the CharSequence text
        // without converting it to a String.
        if (v.getId() == R.id.appname && name.contentEquals(((TextView) v).getText())) {
            View row = v;
            // Climbs from the label to the nearest ancestor that holds an app button, which is the
            // row; for example, label to text column to row.
            while (row.findViewById(R.id.appbtn) == null) {
                row = (View) row.getParent();
            }
            return row;
        }
        // The search is depth-first and the first match wins; a view that is not a ViewGroup skips
        // the loop and returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

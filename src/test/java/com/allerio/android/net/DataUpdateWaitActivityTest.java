/*
 * Runs a first load on a background thread and opens the wait screen over it, then idles the main
 * looper until the screen finishes itself. The first time the progress bar has a real range, its
 * message text is captured. The test then shows that a per-entity message was on screen before the
 * screen closed, and that the load stored sessions.
 */
package com.allerio.android.net;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wait screen the launcher opens over the first load: progress, then it closes. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateWaitActivityTest extends NetTestBase {

    @Test
    public void showsTheLoadsProgressAndClosesWhenItEnds() throws Exception {
        Thread load = DataSyncTest.startLoad(DataSyncTest.dss(DataSyncServiceFields.ACTION_TYPE_INITIALISE));
        DataUpdateWaitActivity a;
        // Holding the server keeps the downloads waiting until the screen is up.
        synchronized (server) {
            a = Robolectric.buildActivity(DataUpdateWaitActivity.class, new Intent(app(), DataUpdateWaitActivity.class))
                    .setup().get();
        }
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.data_update_progress);
        TextView text = (TextView) a.findViewById(R.id.data_update_message);
        StringBuilder seen = new StringBuilder();

        // Each idle round also samples the bar. seen stays empty until the bar is determinate with
        // a positive max, and once something is captured the length check keeps later text from
        // being added.
        assertTrue(idleUntil(() -> {
            if (!bar.isIndeterminate() && bar.getMax() > 0 && seen.length() == 0) {
                seen.append(text.getText());
            }
            return a.isFinishing();
        }));
        // Joining the load thread makes its database writes finish before the checks read them.
        load.join();

        assertTrue(seen.toString(), seen.toString().matches("(Downloading|Commiting) \\w+"));
        assertTrue(countRows(app(), "sessions") > 0);
    }
}

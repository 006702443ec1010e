package com.allerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.allerio.android.activities.DashboardActivity;
import com.ixnelio.android.services.dss.DataSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher, the first load of the event from the server replacement, then
 * the dashboard. Run alone, it prints what the screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestBase {

    @Test
    public void launcherLoadsTheEventAndShowsTheDashboard() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();

        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(DataSyncService.class.getName(), load.getComponent().getClassName());
        Robolectric.buildIntentService(DataSyncService.class, load).create().handleIntent();

        controller.pause().resume();
        DashboardActivity activity = controller.get();
        ListView list = activity.getListView();
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
        assertTrue(list.getAdapter().getCount() >= 10);
        assertTrue(countRows(app, "exhibitors") > 0);
    }
}

package com.allerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.screens.EntityScreensTestBase;
import com.ixnelio.android.services.dss.DataSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher, the first load of the event from the server replacement, then
 * the dashboard; on later starts the update of the event. Run alone, the first test prints what
 * the screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends EntityScreensTestBase {

    /** Starts the app from its launcher and runs the data service the launcher starts. */
    private static ActivityController<DashboardActivity> start() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(DataSyncService.class, sync).create().handleIntent();
        idle();
        return controller;
    }

    @Test
    public void launcherLoadsTheEventAndShowsTheDashboard() {
        ActivityController<DashboardActivity> controller = start();
        Application app = RuntimeEnvironment.getApplication();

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

    /**
     * A start with the event loaded updates it to the server's newest data version: then the
     * renamed exhibitor and the dashboard module's new title show and the deleted session is gone.
     * Once the data is current, a start downloads no delta: no "data updated" notification.
     */
    @Test
    public void nextStartUpdatesTheLoadedEvent() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        start();
        publishNewVersion(1);
        nm.cancelAll();
        start();
        assertNotNull(shadowOf(nm).getNotification(1339));

        dropSingletons();
        nm.cancelAll();
        start();
        assertNull(shadowOf(nm).getNotification(1339));

        ExhibitorListActivity exhibitors = exhibitors(openModule("Stands", ExhibitorTabsActivity.class), "aToZ");
        assertEquals("Aurora Lamps|Calore Heat|Snowline Gear|", rows(exhibitors.getListView()));
        Activity speakers = openModule("Speakers", GenericEntityListActivity.class);
        tap(list(speakers, null), "Mr Tomas");
        SpeakerDetailsActivity tomas = started(speakers, SpeakerDetailsActivity.class).get();
        assertEquals("|Opening keynote: Cities in winter|Panel: Light, heat and energy|", rows(list(tomas, "Sessions")));
    }
}

package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Screens reached as the app reaches them: dashboard module, then row taps. */
@Config(shadows = {ScheduleRealTabs.RealTabHost.class, ScheduleRealTabs.RealTabSpec.class,
        ScheduleRealTabs.RealTabActivity.class, ScheduleRealTabs.TabContents.class})
public abstract class EntityScreensTestBase extends ServerTestBase {

    /** Starts the dashboard and taps the module with this label; the data update it starts is not run. */
    protected static <T extends Activity> T openModule(String label, Class<T> expected) {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dash).clearStartedServices();
        tap(dash.getListView(), label);
        return started(dash, expected).get();
    }

    /** The dashboard's exhibitors module: the list of its tab with this tag (aToZ, featured). */
    protected static ExhibitorListActivity exhibitors(String tab) {
        return exhibitors(openModule("Exhibitors", ExhibitorTabsActivity.class), tab);
    }

    protected static ExhibitorListActivity exhibitors(ExhibitorTabsActivity tabs, String tab) {
        tabs.getTabHost().setCurrentTabByTag(tab);
        idle();
        return (ExhibitorListActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The text of the view with this id in the rows of the details tab with this title. */
    protected static String shown(Activity a, String tab, int id) {
        ListView list = list(a, tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null) {
                return ((android.widget.TextView) v).getText().toString();
            }
        }
        throw new AssertionError("no view " + id + " on " + tab);
    }

    /** Logs the sample visitor in, as the login screen does. */
    protected static void login() {
        assertNotNull(com.ixnelio.android.security.VisitorLoginManager.login(
                org.robolectric.RuntimeEnvironment.getApplication(), "anna.berg@example.com", "winter2026"));
    }

    /** Taps the first row whose text (toString of the item, or its cursor "name") starts with text. */
    protected static void tap(ListView list, String text) {
        idle();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.isEnabled(i) && rowText(a.getItem(i)).startsWith(text)) {
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    protected static String rows(ListView list) {
        idle();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(rowText(list.getAdapter().getItem(i))).append('|');
        }
        return b.toString();
    }

    private static String rowText(Object item) {
        if (item instanceof android.database.Cursor) {
            android.database.Cursor c = (android.database.Cursor) item;
            for (String col : new String[] {"name", "fullTitleNames"}) {
                if (c.getColumnIndex(col) >= 0) {
                    return String.valueOf(c.getString(c.getColumnIndex(col)));
                }
            }
            return "";
        }
        return item instanceof android.view.View ? "" : String.valueOf(item);
    }

    /** The titles of a details screen's tabs, joined with '|'. */
    protected static String tabs(Activity a) {
        android.support.v4.view.PagerAdapter p = ((com.allerio.android.activities.base.GenieViewPagerActivity) a).getViewPager().getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < p.getCount(); i++) {
            titles.append(p.getPageTitle(i)).append('|');
        }
        return titles.toString();
    }

    protected static String text(Activity a, int parent, int id) {
        return ((android.widget.TextView) a.findViewById(parent).findViewById(id)).getText().toString();
    }

    /** The list of a screen, or of the details tab with this title. */
    protected static ListView list(Activity a, String tab) {
        if (tab == null) {
            return a.findViewById(android.R.id.list);
        }
        android.support.v4.view.PagerAdapter p = ((com.allerio.android.activities.base.GenieViewPagerActivity) a).getViewPager().getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < p.getCount(); i++) {
            if (tab.equals(String.valueOf(p.getPageTitle(i)))) {
                return ((com.allerio.android.adapters.base.ViewPagerAdapter) p).getItem(i).findViewById(R.id.list);
            }
            titles.append(p.getPageTitle(i)).append('|');
        }
        throw new AssertionError("no tab " + tab + " in " + titles);
    }

    /** Builds the activity the given one started last, with that very intent. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        idle();
        return c;
    }

}

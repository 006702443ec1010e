package com.allerio.android.lists;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.DashboardActivity;


import org.robolectric.Robolectric;

/**
 * Reaches screens as the app does: the event loaded from the server replacement, then the
 * dashboard's module rows, then the intents the screens start.
 */
public abstract class ScreenTestBase extends ServerTestBase {

    /** Taps the dashboard row whose label starts with label and returns the intent it started. */
    protected static Intent openModule(final String label) {
        final DashboardActivity dash = dashboard();
        final ListView list = dash.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(label)) {
                list.performItemClick(null, i, i);
                return started(dash);
            }
        }
        throw new AssertionError("no dashboard module " + label);
    }

    protected static DashboardActivity dashboard() {
        loadEvent();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    protected static Intent started(final Activity activity) {
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(final Intent intent) {
        try {
            final Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            final T a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

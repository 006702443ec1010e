/*
 * Logs a visitor in the way the app asks for it: a favourite check on a plain activity starts
 * LoginActivity for a result, and the test fills in and submits that screen. The outcome is read
 * from the activity's result, the stored visitor record and the latest toast. One test also runs
 * the sync the login requests and reads the dashboard's module labels.
 */
package com.allerio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Visitor login: LoginActivity as a favourite asks for it, against visitors/rpc/whoami. */
@RunWith(RobolectricTestRunner.class)
public class VisitorLoginTest extends NetTestBase {

    /**
     * While nobody is logged in, the favourite check returns false and starts the login for a
     * result with request code 5001; building LoginActivity from that same intent keeps its
     * extras.
     */
    private LoginActivity login(String user, String password) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(VisitorLoginManager.doCheckFavouriteSecurity(caller, GenieEntity.EXHIBITOR));
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(5001, asked.requestCode);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        EditText name = (EditText) a.findViewById(R.id.login_username);
        name.setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        // The submit button is found as the third child of the username field's parent, so this
        // lookup depends on the layout's order.
        View button = ((ViewGroup) name.getParent()).getChildAt(2);
        button.performClick();
        // The wait ends when the screen finishes or when the button is enabled again, which covers
        // both an accepted and a refused login.
        assertTrue(idleUntil(() -> a.isFinishing() || button.isEnabled()));
        return a;
    }

    @Test
    public void rightCredentialsLogTheVisitorIn() throws Exception {
        LoginActivity a = login("anna.berg@example.com", "winter2026");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(7001, VisitorLoginManager.getVisitorRecord(app()).getId());
    }

    /** The login starts the user-data sync: the server's favourite, note, agenda item and meeting show. */
    @Test
    public void loginBringsTheVisitorsUserDataFromTheServer() throws Exception {
        // The event is loaded first so the dashboard has modules. The counts in brackets, such as
        // My agenda (2) and My contacts (1), come from the user data the sync brings.
        loadEvent();
        assertTrue(login("anna.berg@example.com", "winter2026").isFinishing());
        runRequestedSync();
        ListView modules = Robolectric.buildActivity(DashboardActivity.class).setup().get().getListView();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            labels.append(modules.getAdapter().getItem(i)).append('|');
        }
        assertEquals("Agenda|My agenda (2)|Speakers|Exhibitors|My exhibitors (1)|Products|Places|My notes (1)|Stream|Videos"
                + "|Email my event|My speakers|My products|My places|My downloads|My contacts (1)|My QR codes|Floorplans|", labels.toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity a = login("anna.berg@example.com", "summer2026");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.adapters_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VisitorLoginManager.isVisitorAuthenticated(app()));
    }
}

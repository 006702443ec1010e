/*
 * Checks rules shared by the entity screens. Every details screen closes with a message for an id
 * that the loaded event lacks. Favouriting an exhibitor first asks for a login and then toggles on
 * and off. Rows in related tabs open the screen of their own type, even where one tab mixes
 * exhibitors and speakers. Each test loads the event first.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest extends EntityScreensTestBase {

    /** Every details screen asked for an id that is not in the event says so and closes. */
    @Test
    public void detailsOfAnUnknownIdCloseWithAMessage() {
        loadEvent();
        // Each class gets the same entity_id extra, 999, which the event lacks. The class's simple
        // name is the assertion message, so a failure names the screen.
        for (Class<? extends Activity> cls : java.util.Arrays.asList(ExhibitorDetailsActivity.class, SpeakerDetailsActivity.class,
                SessionDetailsActivity.class, SubSessionDetailsActivity.class, ProductDetailsActivity.class, PoiDetailsActivity.class)) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("entity_id", 999L);
            Activity a = Robolectric.buildActivity(cls, i).setup().get();
            // The check runs right after setup, so each screen must already be finishing once it
            // has been created.
            assertTrue(cls.getSimpleName(), a.isFinishing());
            assertEquals(cls.getSimpleName(), a.getString(R.string.sorry_nothing_found), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Favouriting needs a login: logged out it opens login and stores nothing; a second tap removes it. */
    @Test
    public void favouriteNeedsLoginAndTogglesOff() {
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Aurora");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        // The first tap, made while logged out, only asks for a login. The tap after login() adds
        // the favourite and the next one removes it, as seen by reopening My exhibitors each time.
        details.onFavouriteClick(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
        login();
        details.onFavouriteClick(null);
        assertEquals("Aurora Lamps|", rows(openModule("My exhibitors", ExhibitorListActivity.class).getListView()));
        details.onFavouriteClick(null);
        // An empty list gives an empty string, with no trailing bar.
        assertEquals("", rows(openModule("My exhibitors", ExhibitorListActivity.class).getListView()));
    }

    /**
     * Rows of related lists open their own screens, also where one tab mixes entity types; a
     * product reached from its exhibitor does not list that exhibitor again.
     */
    @Test
    public void relatedRowsOpenTheirOwnScreens() {
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Aurora");
        ExhibitorDetailsActivity exhibitor = started(list, ExhibitorDetailsActivity.class).get();
        tap(list(exhibitor, "Products"), "Aurora Desk");
        ProductDetailsActivity product = started(exhibitor, ProductDetailsActivity.class).get();
        // The rows string doubles as the failure message, showing what Info actually listed.
        assertFalse(rows(list(product, "Info")), rows(list(product, "Info")).contains("Aurora Lamps"));
        // The exhibitor screen is still open after it launched the product, so its Sessions tab is
        // tapped next and started reads this new launch from the exhibitor.
        tap(list(exhibitor, "Sessions"), "Opening");
        SessionDetailsActivity session = started(exhibitor, SessionDetailsActivity.class).get();
        // The session's Speakers tab holds both an exhibitor row and a speaker row, and each tap
        // must start the details class of that row's own type.
        tap(list(session, "Speakers"), "Aurora Lamps");
        started(session, ExhibitorDetailsActivity.class);
        tap(list(session, "Speakers"), "Dr Maja");
        started(session, SpeakerDetailsActivity.class);
    }
}

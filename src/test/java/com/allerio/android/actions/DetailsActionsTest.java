/*
 * Tests the actions of the exhibitor and session details screens against the event server
 * replacement: sending a meeting request and a message, checked in what the server keeps; the
 * guards on messaging (login, network, subject); the session feedback link; and sharing an
 * exhibitor. Each test first loads the event with loadEvent, and the messaging tests then log in
 * before snowline() opens the exhibitor details. The message test also runs the service the app
 * started next, so the sent message comes back into the local database.
 */
package com.allerio.android.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.messaging.ComposeActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.services.lss.LiveSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest extends ActionsTestBase {

    /**
     * Opens the compose screen from the given details action, checks it addresses Ben Okafor,
     * fills the subject and a fixed body, sends, and returns the screen; a hidden action fails the
     * visibility assertion before any click.
     */
    private static ComposeActivity compose(ExhibitorDetailsActivity details, int button, String subject) {
        View action = details.findViewById(button);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        ComposeActivity c = started(details, ComposeActivity.class).get();
        assertEquals("Mr Ben Okafor", ((TextView) c.findViewById(R.id.compose_recipient)).getText().toString());
        ((TextView) c.findViewById(R.id.compose_subject)).setText(subject);
        ((TextView) c.findViewById(R.id.compose_body)).setText("At the stand?");
        // A fresh View stands in as the clicked view; idle() then lets the send's background work
        // and its main-thread callbacks run before finishing is checked.
        c.onSendClick(new View(c));
        idle();
        // A finishing screen is what this helper takes as a sent message;
        // messageNeedsALoginANetworkAndASubject checks the opposite case.
        assertTrue(c.isFinishing());
        return c;
    }

    /** A meeting request and a message to the exhibitor's visitor, named as the recipient, are kept by the server; the message syncs back. */
    @Test
    public void meetingAndMessageToTheExhibitorAreKeptByTheServer() throws Exception {
        loadEvent();
        login();
        ExhibitorDetailsActivity details = snowline();
        compose(details, R.id.btn_title_meeting, "Gloves demo");
        compose(details, R.id.btn_title_message, "Prices");
        // kept() is also the assertion message, so a mismatch prints the server's JSON; the
        // meeting must invite visitor 7002 and belong to 7001, the message go to 7002 from 7001.
        assertTrue(kept("meetings"), kept("meetings").matches(
                "\\[.*\\{\"name\":\"Gloves demo\",\"fullDescription\":\"At the stand\\?\",\"visitors\":\\[\\{\"id\":7002\\}\\],.*\"visitor\":7001\\}\\]"));
        assertTrue(kept("messages"), kept("messages").matches(
                "\\[\\{\"subject\":\"Prices\",\"body\":\"At the stand\\?\",\"toVisitor\":\\{\"id\":7002\\},.*\"fromVisitor\":\\{\"id\":7001\\}.*"));
        // The intent of the next started service is run as a live sync, which brings the server's
        // messages into the local database.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(LiveSyncService.class, sync).create().handleIntent();
        Cursor c = DataStoreSingleton.getInstance(details).getDB().getReadableDatabase()
                .rawQuery("SELECT subject, fromVisitor, toVisitor FROM messages", null);
        // Exactly one row, the sent message, holding the sender and recipient ids the server
        // recorded.
        assertTrue(c.getCount() == 1 && c.moveToFirst());
        assertEquals("Prices|7001|7002", c.getString(0) + "|" + c.getLong(1) + "|" + c.getLong(2));
        c.close();
    }

    /** A guest gets no meeting or message action; offline the action only warns; a message needs a subject. */
    @Test
    public void messageNeedsALoginANetworkAndASubject() throws Exception {
        loadEvent();
        // As a guest, before login, the details screen hides the message action.
        assertEquals(View.GONE, snowline().findViewById(R.id.btn_title_message).getVisibility());
        login();
        ExhibitorDetailsActivity details = snowline();
        // The connected network info is kept so it can be restored after the offline check.
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // A null active network makes the app see no connection.
        net.setActiveNetworkInfo(null);
        details.findViewById(R.id.btn_title_message).performClick();
        assertEquals(details.getString(R.string.utils_network_required), ShadowToast.getTextOfLatestToast());
        // Offline, the click only shows the toast and starts no compose screen.
        assertNull(shadowOf(details).getNextStartedActivity());
        net.setActiveNetworkInfo(online);
        details.findViewById(R.id.btn_title_message).performClick();
        // The compose screen opens with no subject typed.
        ComposeActivity c = started(details, ComposeActivity.class).get();
        c.onSendClick(new View(c));
        idle();
        // With an empty subject the send is refused: the screen stays open and the server keeps no
        // message.
        assertFalse(c.isFinishing());
        assertEquals("[]", kept("messages"));
    }

    /** A session with a feedback URL shows the feedback action, which opens its page for that session. */
    @Test
    public void feedbackOpensTheSessionsFeedbackPage() {
        loadEvent();
        // The session is reached through a speaker's session list, as a user would reach it.
        Activity list = openModule("Speakers", GenericEntityListActivity.class);
        tap(list(list, null), "Mr Tomas");
        SpeakerDetailsActivity speaker = started(list, SpeakerDetailsActivity.class).get();
        tap(list(speaker, "Sessions"), "Workshop");
        SessionDetailsActivity session = started(speaker, SessionDetailsActivity.class).get();
        View feedback = session.findViewById(R.id.btn_title_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.performClick();
        Intent page = shadowOf(session).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL carries session id 1002 and its name percent-encoded, the colon as %3A and
        // spaces as %20.
        assertEquals("https://fair.example.com/feedback?session_id=1002&session_name=Workshop%3A%20Designing%20for%20cold%20hands",
                page.getDataString());
    }

    /** Share sends the exhibitor's name, the event and its share URL as plain text. */
    @Test
    public void shareSendsTheExhibitorsShareUrl() {
        loadEvent();
        ExhibitorDetailsActivity details = snowline();
        View share = details.findViewById(R.id.btn_title_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Check out Snowline Gear Winter Fair", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the subject, a blank line, then the exhibitor's share URL.
        assertEquals("Check out Snowline Gear Winter Fair\n\nhttps://fair.example.com/e/3003", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

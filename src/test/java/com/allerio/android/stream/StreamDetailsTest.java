/*
 * Tests a single activity-stream post's details screen against the test server, logged in as Anna,
 * and also posting from an exhibitor and the My contacts list. openPost loads the event, logs in,
 * opens the online stream, taps a card and waits until the details screen has filled in its
 * author. The tests then press buttons and read each started intent through started or
 * Robolectric's shadow. openLinked turns each linked-entity page into one comparable "class id"
 * string. serverPost and the favourites fetch read the server back, so a report, favourite or
 * deletion is checked where it lands and not only on screen.
 */
package com.allerio.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.activitystream.activities.ActivityStreamDetailsActivity;
import com.allerio.android.activities.activitystream.activities.ActivityStreamPostActivity;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.activities.activitystream.activities.FullScreenCarouselActivity;
import com.allerio.android.activities.activitystream.activities.ReportActivityStreamActivity;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One post's details opened from the stream (its linked entities each open once), posting and reporting, as Anna Berg. */
@RunWith(RobolectricTestRunner.class)
public class StreamDetailsTest extends StreamTestBase {

    /** Opens the online stream and taps the card at position (6003, 6002, 6001 newest first). */
    private static ActivityStreamDetailsActivity openPost(final int position) throws Exception {
        // Each call loads the event and logs in again, so a test may call it twice, as the
        // favourite test does.
        loadEvent();
        loginAnna();
        final ActivitystreamActivity stream = start(openModule("Stream"));
        final ListView list = streamList(stream);
        // Four rows are the three server posts plus the loading row, so the wait ends only once
        // the online page has been attached.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The click goes to the background view of a freshly bound card, which is what opens the
        // details screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.llBackground).performClick();
        final ActivityStreamDetailsActivity a = start(started(stream));
        // The author header is filled only after the post has loaded, so an empty header means the
        // screen is not ready yet.
        await(() -> a.getTitle() != null && !"".contentEquals(((TextView) a.findViewById(R.id.author_header_text)).getText()));
        return a;
    }

    /** Taps the enlarge button on the pager's page; the one screen it starts, as "class id". */
    private static String openLinked(final ActivityStreamDetailsActivity a, final int page) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page);
        // The enlarge button acts on the current pager page, so the page chosen first decides
        // which entity opens.
        a.findViewById(R.id.ib_enlarge_details).performClick();
        final Intent opened = started(a);
        // Exactly one screen must start per tap; a second recorded intent fails the test here.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A started intent without entity_id shows -1 in the string.
        return opened.getComponent().getClassName() + " " + opened.getLongExtra("entity_id", -1);
    }

    private static JSONObject serverPost(final long id) throws Exception {
        // Reads up to 50 posts from offset 0 straight from the server. The method returns null
        // when the id is not among them, which the delete test uses as proof that the post was
        // removed.
        final JSONArray posts = LiveSyncServiceStaticMethods.doActivityStreamPostSync(app(), new NetworkDownloader(app()), 50, 0, false);
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getLong("id") == id) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void othersPostShowsLinksAndIsReportedViewedOnlineAndShared() throws Exception {
        // Position 1 is Ben's post 6002, so the delete button stays hidden for Anna.
        final ActivityStreamDetailsActivity a = openPost(1);
        assertEquals("Ben Okafor", ((TextView) a.findViewById(R.id.author_header_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.delete_post_button).getVisibility());

        // Pages 0 and 2 open one details screen each; page 1 opens a visitor and is checked apart,
        // by the name on the started screen.
        assertEquals(ExhibitorDetailsActivity.class.getName() + " 3003", openLinked(a, 0));
        assertEquals(ProductDetailsActivity.class.getName() + " 3102", openLinked(a, 2));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        a.findViewById(R.id.ib_enlarge_details).performClick();
        final VisitorDetailsActivity ben = start(started(a));
        assertTrue(((TextView) ben.findViewById(R.id.speaker_name)).getText().toString().endsWith("Ben Okafor"));

        a.findViewById(R.id.view_post_online_button).performClick();
        // View online starts an intent whose data is the post's own link.
        assertEquals("https://example.com/status/1", started(a).getDataString());

        a.findViewById(R.id.ibShareButton).performClick();
        // Sharing goes through a chooser, so the text sits in the wrapped EXTRA_INTENT; it must
        // carry this app's namespace and end with the post id.
        final String shared = started(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("appid=" + namespace() + ";action=view;") && shared.endsWith("entityId=6002"));

        a.findViewById(R.id.report_post_button).performClick();
        final Intent reportIntent = started(a);
        final ReportActivityStreamActivity report = start(reportIntent);
        ((EditText) report.findViewById(R.id.report_message)).setText("spam");
        // The send handler takes the message field as its view argument.
        report.onSendClick(report.findViewById(R.id.report_message));
        await(report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The server itself now marks post 6002 as reported.
        assertEquals("reported", serverPost(6002).getString("abuseStatus"));
        // Handing the report screen's OK result back to the details screen makes that screen
        // finish.
        shadowOf(a).receiveResult(reportIntent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteIsKeptOnServerAndOwnPostDeleted() throws Exception {
        // Position 2 is post 6001; with the pager on its first page, enlarge opens the full-screen
        // carousel with one photo.
        ActivityStreamDetailsActivity a = openPost(2);
        a.findViewById(R.id.ib_enlarge_details).performClick();
        final Intent carousel = started(a);
        assertEquals(FullScreenCarouselActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals(1, carousel.getStringArrayListExtra("photo").size());
        assertEquals(SessionDetailsActivity.class.getName() + " 1001", openLinked(a, 1));
        assertEquals(SpeakerDetailsActivity.class.getName() + " 2001", openLinked(a, 2));
        a.findViewById(R.id.ibFavButton).performClick();
        // A final copy for the lambda, since a is reassigned below.
        final ActivityStreamDetailsActivity fav = a;
        await(() -> shadowOf(fav).getResultCode() == Activity.RESULT_OK);
        // The star keeps its on or off state as a Boolean tag under favId.
        assertTrue((Boolean) a.findViewById(R.id.ibFavButton).getTag(R.id.favId));
        final ArrayList<com.ixnelio.common.db.model.Activitystreampost> none = new ArrayList<>();
        // The favourites are fetched from the server, which must now list 6001.
        final JSONArray favs = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromNetwork(none, namespace()).getfavPostsJSONArray();
        assertTrue(favs.toString(), favs.toString().contains("\"id\":6001"));

        // Position 0 is Anna's own post 6003, so the delete button is shown.
        a = openPost(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_post_button).getVisibility());
        a.findViewById(R.id.delete_post_button).performClick();
        await(a::isFinishing);
        // The result extra tells the caller that the post is gone, and the server's post list no
        // longer holds 6003.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("ACTIVITYSTREAM_POST_DELETED", false));
        assertEquals(null, serverPost(6003));
    }

    /** A post this device has not stored: its star has no state to turn over, so a tap sends nothing. */
    @Test
    public void favouriteOfAPostNotStoredSendsNothing() throws Exception {
        loadEvent();
        loginAnna();
        // 6099 has no stored post; the details intent is built directly instead of through the
        // stream.
        final ActivityStreamDetailsActivity a = start(GenieIntentFactory.getEntityDetailsIntent(app(), GenieEntity.ACTIVITYSTREAMPOST, 6099, null).getIntent());
        a.findViewById(R.id.ibFavButton).performClick();
        // Runs pending main-thread work, so any reaction to the tap happens before the checks.
        idle();
        assertNull(shadowOf(a).getResultIntent());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Visitors come with the first load: My contacts lists the favourite one, and a row opens his details. */
    @Test
    public void myContactsListsTheFavouriteVisitorAndOpensHisDetails() throws Exception {
        final DashboardActivity dash = dashboard();
        loginAnna();
        // The refresh after login asks for a sync, and runRequestedSync carries it out, so the
        // visitors are stored before the module opens.
        dash.onRefreshClick(null);
        runRequestedSync();
        Navigation.openWidget(dash, dash.getWidgetConfig().getModule(dash, GenieWidget.MY_VISITORS));
        final GenericEntityListActivity mine = start(started(dash));
        final ListView list = (ListView) mine.findViewById(android.R.id.list);
        // A single row: only the favourite visitor is listed.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's item id is passed with the click, as a real tap supplies it.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        final VisitorDetailsActivity ben = start(started(mine));
        // Here the details screen shows the full name with its title.
        assertEquals("Mr Ben Okafor", ((TextView) ben.findViewById(R.id.speaker_name)).getText().toString());
    }

    @Test
    public void postFromExhibitorDetailsIsListedByServer() throws Exception {
        loadEvent();
        loginAnna();
        final ExhibitorDetailsActivity exhibitor = start(GenieIntentFactory.getEntityDetailsIntent(app(), GenieEntity.EXHIBITOR, 3001, null).getIntent());
        // Called with a null view; the post screen it starts is already linked to exhibitor 3001.
        exhibitor.onActivityStreamPost(null);
        final ActivityStreamPostActivity post = start(started(exhibitor));
        assertTrue(((TextView) post.findViewById(R.id.stream_post_entity)).getText().toString().endsWith("Aurora Lamps"));
        // Sending with an empty message sets an error on the message field and keeps the screen
        // open.
        post.onSendClick(post.findViewById(R.id.stream_post_message));
        assertNotNull(((EditText) post.findViewById(R.id.stream_post_message)).getError());
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.stream_post_title)).setText("Lamps");
        ((EditText) post.findViewById(R.id.stream_post_message)).setText("Warm light at A12");
        post.onSendClick(post.findViewById(R.id.stream_post_message));
        await(post::isFinishing);
        // Fetching one post from offset 0 gives the newest, which must be the one just sent, with
        // author visitor 7001 and exhibitor 3001 attached.
        final JSONObject listed = LiveSyncServiceStaticMethods.doActivityStreamPostSync(app(), new NetworkDownloader(app()), 1, 0, false).getJSONObject(0);
        assertEquals("Warm light at A12", listed.getString("message"));
        assertEquals(7001, listed.getJSONObject("author").getJSONObject("visitor").getLong("id"));
        assertEquals(3001, listed.getJSONArray("associatedExhibitors").getLong(0));
    }
}

/*
 * Drives the e-mail my event, video and place screens from the intents that
 * ScheduleScreensTest.openModule returns. Each activity is built with Robolectric through start,
 * which first checks that the intent targets the expected class. The e-mail tests favourite
 * session 1001, open the e-mail screen, send its single offered list and then read the latest
 * toast. The video test changes the JVM-wide default time zone, so an @After hook puts back the
 * zone captured when the class loaded. The place test compares the details pager's first page with
 * a list fragment built from arguments alone.
 */
package com.allerio.android.screens;

import static com.allerio.android.screens.ScheduleScreensTest.favouriteSessionAsVisitor;
import static com.allerio.android.screens.ScheduleScreensTest.openModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.activities.newsandsocial.YouTubeDetailsActivity;
import com.allerio.android.activities.newsandsocial.YouTubeListActivity;
import com.allerio.android.utils.social.youtube.YouTube;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.security.VisitorLoginManager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.fragments.other.AlleRioSimpleListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * E-mail my event and the video screens as the dashboard opens them, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest extends ServerTestBase {

    /**
     * The intent's component is asserted before building, so a routing mistake fails as a
     * class-name mismatch instead of starting the wrong screen; setup() then runs the activity up
     * to a resumed, visible state.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Both e-mail tests use this: it expects exactly one offered list, the MY_AGENDA module,
     * checks it, sends, and returns once the activity is finishing. A null address leaves the
     * e-mail field as the screen filled it; a non-null one replaces its text.
     */
    private static EmailMyEventActivity sendFirstList(String address) throws Exception {
        final EmailMyEventActivity email = start(EmailMyEventActivity.class, openModule(GenieWidget.MY_EVENT));
        ListView list = email.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(GenieWidget.MY_AGENDA, ((GenieMobileModule) list.getAdapter().getItem(0)).getWidget());
        TextView field = (TextView) email.findViewById(R.id.autoCompleteEmail);
        if (address != null) {
            field.setText(address);
        }
        // The click on row 0 selects the only list, and the next assertion checks that the
        // selection took before anything is sent.
        shadowOf(list).performItemClick(0);
        assertTrue(email.isAnyItemSelected());
        // The send handler is called directly with a null view instead of through a button click.
        email.onSendEmailClick(null);
        // Finishing is handed to await as a condition instead of being asserted at once, so the
        // test continues only after the activity reports it.
        await(() -> email.isFinishing());
        return email;
    }

    /** The starred agenda is offered, checked and sent; the app confirms the server took it. */
    @Test
    public void emailMyEventSendsTheCheckedListToTheServer() throws Exception {
        // The returned intent is discarded; the call is made only for its side effects before the
        // session is favourited.
        openModule(GenieWidget.SCHEDULE);
        favouriteSessionAsVisitor(1001);
        sendFirstList(null);
        assertEquals("Your event summary is on its way.", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out, the agenda still on the device is offered too, and sent to the typed address. */
    @Test
    public void emailMyEventOffersTheAgendaWhenLoggedOut() throws Exception {
        openModule(GenieWidget.SCHEDULE);
        favouriteSessionAsVisitor(1001);
        // The logout comes after favouriting, so the agenda left on the device must still be
        // offered without a login, and the typed guest address is what the send uses.
        VisitorLoginManager.logout(RuntimeEnvironment.getApplication());
        sendFirstList("guest@example.com");
        assertEquals("Your event summary is on its way.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Captured once when the class loads, before any test changes the default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * TimeZone.setDefault affects every later test in the same JVM, so the zone is restored after
     * each test, whether it passed or failed.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * The channel's videos from the feed, newest first; a tap opens its details, with the feed's
     * UTC time and the duration as they are, on a phone in a half-hour offset zone, hours and all.
     */
    @Test
    public void videoListOpensTheTappedVideo() throws Exception {
        final Intent module = openModule(GenieWidget.YOUTUBE);
        // The zone is set after the module intent is taken but before the list starts.
        // Asia/Kolkata is UTC+5:30, so any formatting done by the video screens runs in a zone
        // with a half-hour offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        final YouTubeListActivity videos = start(YouTubeListActivity.class, module);
        // The test waits until the list has an adapter before it counts the three videos.
        await(() -> videos.getListView().getAdapter() != null);
        assertEquals(3, videos.getListView().getAdapter().getCount());
        // Row 0 is built straight from the adapter to read its duration label, 06:52, without
        // laying out the list.
        View first = videos.getListView().getAdapter().getView(0, null, videos.getListView());
        assertEquals("06:52", ((TextView) first.findViewById(R.id.duration)).getText().toString());

        shadowOf(videos.getListView()).performItemClick(0);
        // The tap starts the details screen; that intent is taken from the list activity's shadow
        // and built through start, which checks its target.
        YouTubeDetailsActivity details = start(YouTubeDetailsActivity.class, shadowOf(videos).getNextStartedActivity());
        assertEquals("Workshop highlights: cold hands", ((TextView) details.findViewById(R.id.article_subject)).getText().toString());
        assertEquals("Tuesday 15 December, 2026 - 9:30 AM", ((TextView) details.findViewById(R.id.article_timestamp)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.article_meta)).getText().toString().contains("06:52"));

        // Share starts a chooser whose EXTRA_INTENT holds the share intent itself; its text must
        // end with a blank line followed by the video's watch link.
        details.onShareClick(null);
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://www.youtube.com/watch?v=aw26gloves"));

        // View opens that same link as an ACTION_VIEW intent.
        details.onViewClick(null);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=aw26gloves", view.getDataString());

        // A VideoEntry is made straight from a parcel to test a duration over an hour. Five
        // strings, a long, a float, a long and a string list are written in the order the CREATOR
        // reads them, and the position is then rewound to 0 so reading starts at the first string.
        Parcel p = Parcel.obtain();
        for (String s : new String[] {"Day one in full", "", "https://www.youtube.com/watch?v=aw26day", "", "2026-12-14T08:00:00.000Z"}) {
            p.writeString(s);
        }
        // 3725 seconds is 3600 + 120 + 5, that is 1 hour, 2 minutes and 5 seconds, which the meta
        // line must show as 1:02:05 with the hour included.
        p.writeLong(3725);
        p.writeFloat(4.5f);
        p.writeLong(12);
        p.writeStringList(new ArrayList<String>());
        p.setDataPosition(0);
        // The entry goes in VIDEO_ENTRY_EXTRA, so the details screen is opened without the list.
        YouTubeDetailsActivity full = start(YouTubeDetailsActivity.class, new Intent(details, YouTubeDetailsActivity.class)
                .putExtra(YouTubeDetailsActivity.VIDEO_ENTRY_EXTRA, YouTube.VideoEntry.CREATOR.createFromParcel(p)));
        // The parcel is recycled only after createFromParcel has read it.
        p.recycle();
        assertTrue(((TextView) full.findViewById(R.id.article_meta)).getText().toString().contains("1:02:05"));
    }

    /**
     * A place opens (as the places list routes a row tap) with its Info tab listing its details;
     * a details list made from its arguments alone lists the same.
     */
    @Test
    public void placeInfoTabListsTheDetails() throws Exception {
        // The returned intent is unused; only the call's side effects matter.
        openModule(GenieWidget.POI);
        // A bare Activity serves only as a context, so that Navigation can start the POI details
        // intent; the intent is then read back from its shadow.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Navigation.navigateTo(app, GenieIntentFactory.getEntityDetailsIntent(app, GenieEntity.POI, 3201, new Bundle()));
        PoiDetailsActivity poi = start(PoiDetailsActivity.class, shadowOf(app).getNextStartedActivity());
        // Idling the main looper runs the work the details screen posted during setup before its
        // pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the pager adapter is taken as the Info tab's fragment.
        AlleRioSimpleListFragment info = (AlleRioSimpleListFragment) ((FragmentPagerAdapter) poi.getViewPager().getAdapter()).getItem(0);
        // The second fragment gets only arguments: entity 3201, the POI details list type and the
        // tag "Place".
        Bundle args = new Bundle();
        args.putInt(AlleRioSimpleListFragment.EXTRA_ENTITY_ID, 3201);
        args.putInt(AlleRioSimpleListFragment.EXTRA_LIST_TYPE, AlleRioSimpleListFragment.TYPE_POI_DETAILS);
        args.putString(AlleRioSimpleListFragment.EXTRA_LIST_TAG, "Place");
        AlleRioSimpleListFragment made = (AlleRioSimpleListFragment) Fragment.instantiate(poi, AlleRioSimpleListFragment.class.getName(), args);
        // executePendingTransactions attaches the fragment at once, and the looper idle after it
        // lets its list fill before the assertions.
        poi.getSupportFragmentManager().beginTransaction().add(android.R.id.content, made).commit();
        poi.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag argument must end up as the list view's tag.
        assertEquals("Place", made.getListView().getTag());
        // Both fragments must show the same details text and phone number, with the phone row
        // visible and the fax row gone.
        for (AlleRioSimpleListFragment shown : Arrays.asList(info, made)) {
            View page = shown.getListView();
            assertTrue(((TextView) page.findViewById(R.id.details)).getText().toString().contains("Leave coats and boots here."));
            assertEquals("+00 555 0100", ((TextView) page.findViewById(R.id.phone)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.phone_layout).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.fax_layout).getVisibility());
        }
    }
}

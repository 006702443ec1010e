/*
 * Drives the activity stream screen from the dashboard, offline from the stored posts and online
 * from the test server. The tests check rows by id, the star on each card, the mode buttons and
 * paging. Rows are read through freshly bound adapter views, and binding the last row, the loading
 * row, fetches the next page. rows counts -1 before an adapter exists, so a wait can tell that
 * case apart from an empty list. Changes made online are checked again on the server and in the
 * local store.
 */
package com.allerio.android.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.activities.ActivityStreamDetailsActivity;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.fragments.activitystream.ActivityStreamCursorListFragment;
import com.allerio.android.fragments.activitystream.ActivityStreamOnlineListFragment;

import android.database.Cursor;

import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.ConfigManagerSingleton;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.common.db.model.Activitystreampost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The activity stream from the dashboard, offline from the stored posts and online. */
@RunWith(RobolectricTestRunner.class)
public class StreamListTest extends StreamTestBase {

    private static int rows(final ListView list) {
        final Adapter a = list.getAdapter();
        // Gives -1 before an adapter is set, so a wait for a count cannot pass on a screen that
        // has not built its list.
        return a == null ? -1 : a.getCount();
    }

    /** The star of the card at position: its view, and the drawable it shows. */
    private static ImageView star(final ListView list, final int position) {
        // A new view is bound for the row on each call, so its drawable reflects the post's state
        // at that moment.
        return (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.ivFav);
    }

    private static int shown(final ImageView star) {
        // Gives the resource id the drawable was created from, which can be compared with
        // R.drawable constants.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offlineStreamShowsStoredPostsByModeStarsACardAndCardOpensDetails() throws Exception {
        loadEvent();
        // Offline the stream reads the stored posts, so it shows three rows and no loading row.
        goOffline();
        final ActivitystreamActivity a = start(openModule("Stream"));
        final ListView list = streamList(a);
        await(() -> rows(list) == 3);
        assertEquals(6003L, list.getItemIdAtPosition(0));
        assertEquals(6001L, list.getItemIdAtPosition(2));
        // For a guest, the star starts the login screen for a result with request code 5001.
        star(list, 2).performClick();
        final ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5001, login.requestCode);

        loginAnna();
        // After login the star still shows off until it is tapped.
        assertEquals(R.drawable.ic_action_fav_off, shown(star(list, 2)));
        star(list, 2).performClick();
        // The favourite completes asynchronously; once the star shows on, the server is asked
        // directly whether 6001 is among the favourites.
        await(() -> shown(star(list, 2)) == R.drawable.ic_action_fav_on);
        final String favs = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromNetwork(new ArrayList<Activitystreampost>(), namespace())
                .getfavPostsJSONArray().toString();
        assertTrue(favs, favs.contains("\"id\":6001"));
        // Mine keeps only Anna's post 6003, and Favourites keeps only the post just starred, 6001.
        a.findViewById(R.id.activitystream_mode_mine).performClick();
        await(() -> rows(list) == 1);
        assertEquals(6003L, list.getItemIdAtPosition(0));
        a.findViewById(R.id.activitystream_mode_fav).performClick();
        await(() -> rows(list) == 1);
        assertEquals(6001L, list.getItemIdAtPosition(0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.llBackground).performClick();
        final Intent details = started(a);
        assertEquals(ActivityStreamDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the post id as a Long under DETAIL_ID_EXTRA.
        assertEquals(Long.valueOf(6001L), details.getExtras().get("DETAIL_ID_EXTRA"));
    }

    /** Anna, with 22 more posts of hers on the server (25 in all), opens the online stream: a page of 20 and the loading row. */
    private ActivitystreamActivity openStreamOf25Posts() throws Exception {
        loadEvent();
        loginAnna();
        postAsAnna(22);
        final ActivitystreamActivity a = start(openModule("Stream"));
        // The wait ends only when the first page has been attached.
        await(() -> rows(streamList(a)) == 21);
        return a;
    }

    /** The post ids of the list's first count rows. */
    private static Set<Long> firstIds(final ListView list, final int count) {
        final Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < count; i++) {
            ids.add(list.getItemIdAtPosition(i));
        }
        return ids;
    }

    @Test
    public void onlineStreamPagesThroughAllPostsOnceAndSharesLinks() throws Exception {
        final ActivitystreamActivity a = openStreamOf25Posts();
        final ListView list = streamList(a);
        // Row 20 is the loading row; binding it fetches the next page, which gives 25 posts plus a
        // new loading row, 26 rows.
        list.getAdapter().getView(20, null, list);
        await(() -> rows(list) == 26);
        // Binding the new loading row at position 25 fetches a page with nothing left, so the
        // loading row goes and 25 rows remain.
        list.getAdapter().getView(25, null, list);
        await(() -> rows(list) == 25);
        final Set<Long> ids = firstIds(list, 25);
        // 25 distinct ids show that no post was listed twice across pages.
        assertEquals(25, ids.size());
        assertTrue(ids.contains(6001L));
        // Every post fetched online was also stored locally.
        assertEquals(25, countRows(app(), "activitystreamposts"));
        // The card's share button also goes through a chooser.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivShare).performClick();
        final String shared = started(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("appid=" + namespace() + ";action=view;"));
    }

    /**
     * The second page is asked for, a card opened, and a favourite set there: the page lands only
     * after the stream has started over on its first page, which then replaces it, and paging goes
     * on after that first page.
     */
    @Test
    public void pageLandingDuringTheReloadAfterDetailsKeepsPagingInStep() throws Exception {
        final ActivitystreamActivity a = openStreamOf25Posts();
        final ListView list = streamList(a);
        // Counting completed AsyncTask jobs shows when the page fetch has finished in the
        // background, while its main-thread result is still waiting.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final long done = pool.getCompletedTaskCount();
        // Binding the loading row starts the second-page fetch, and the card is tapped while that
        // fetch is still running.
        list.getAdapter().getView(20, null, list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.llBackground).performClick();
        final Intent details = started(a);
        // The page's result waits on the main thread, which runs it after the reload has begun.
        for (int i = 0; i < 1500 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(20);
        }
        // A favourite set on the details screen comes back as this result, which reloads the
        // stream from its first page.
        shadowOf(a).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("ACTIVITYSTREAM_POST_FAVOURITED", true));
        // The first page of 20 plus the loading row, visible again, shows that the late second
        // page did not stay in the list.
        await(() -> rows(list) == 21 && list.getVisibility() == View.VISIBLE);
        // Paging resumes after the first page: binding its loading row gives 26 rows, with 25
        // distinct posts.
        list.getAdapter().getView(20, null, list);
        await(() -> rows(list) == 26);
        assertEquals(25, firstIds(list, 25).size());
    }

    @Test
    public void onlineModesFilterAndCardStarFavouritesOnServerAndInStore() throws Exception {
        loadEvent();
        loginAnna();
        final ActivitystreamActivity a = start(openModule("Stream"));
        final ListView list = streamList(a);
        // In All mode online there are three posts plus the loading row.
        await(() -> rows(list) == 4);
        a.findViewById(R.id.activitystream_mode_mine).performClick();
        // Mine holds only 6003; position 1 is the loading row, whose id is -1.
        assertEquals(6003L, list.getItemIdAtPosition(0));
        assertEquals(-1L, list.getItemIdAtPosition(1));
        a.findViewById(R.id.activitystream_mode_fav).performClick();
        // Favourites online starts with 6002, before anything is starred here.
        assertEquals(6002L, list.getItemIdAtPosition(0));
        a.findViewById(R.id.activitystream_mode_all).performClick();
        // Position 2 in All mode is 6001; tapping the star on its card makes it a favourite.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ivFav).performClick();
        await(() -> ((Activitystreampost) list.getAdapter().getItem(2)).isFav());
        final String favs = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromNetwork(new ArrayList<Activitystreampost>(), namespace())
                .getfavPostsJSONArray().toString();
        assertTrue(favs, favs.contains("\"id\":6001"));
        final Cursor stored = DataStoreSingleton.getInstance(app()).getDB().getActivityStreamPosts().getFavs();
        // The local store then counts two favourites, 6001 alongside the post that was already
        // one.
        assertEquals(2, stored.getCount());
    }

    @Test
    public void chosenModeSurvivesRecreation() {
        loadEvent();
        loginAnna();
        // Offline, Mine counts stored posts only, with no loading row: one row, Anna's post.
        goOffline();
        final ActivityController<ActivitystreamActivity> c = Robolectric.buildActivity(ActivitystreamActivity.class, openModule("Stream")).setup();
        c.get().findViewById(R.id.activitystream_mode_mine).performClick();
        await(() -> rows(streamList(c.get())) == 1);
        // recreate destroys and rebuilds the activity as a configuration change does; one row
        // afterwards shows Mine was kept, where All would give three.
        c.recreate();
        final ListView list = streamList(c.get());
        await(() -> rows(list) > 0);
        assertEquals(1, rows(list));
    }

    /** A guest, with the sponsor advert on: the advert shows over both lists, and Mine lists no post and says so. */
    @Test
    public void onlineStreamFallsBackToStoredPostsWhenTheConnectionGoes() throws Exception {
        loadEvent();
        final Intent stream = openModule("Stream");
        // The config is edited after openModule has loaded the event and before the stream starts,
        // so the screen reads the advert flag as on.
        final JSONObject config = new JSONObject(AppConfig.getLocalConfigJSON(app(), Datastore.DATA_INSTANCE_PRIMARY));
        config.getJSONObject("widgets").getJSONObject("activityStream").put("sponsorDisplayed", true);
        ConfigManagerSingleton.getInstance().setConfigPrimary(new AppConfig(config));
        final ActivitystreamActivity a = start(stream);
        // With no login, a guest still sees the three posts plus the loading row online.
        await(() -> rows(streamList(a)) == 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.footer_ad).getVisibility());
        final TextView empty = (TextView) streamList(a).getEmptyView();
        final List<Boolean> onMainThread = new ArrayList<Boolean>();
        // Records, for each change to the empty view's text, whether it happened on the main
        // looper.
        empty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        a.findViewById(R.id.activitystream_mode_mine).performClick();
        // Only the loading row.
        assertEquals(1, rows(streamList(a)));
        assertEquals(-1L, streamList(a).getItemIdAtPosition(0));
        // Its page has none of the guest's posts: the list ends and says so, set on the main thread.
        await(() -> rows(streamList(a)) == 0);
        // The empty view names the reason the list is empty.
        assertEquals(a.getString(R.string.message_you_have_not_created_any_activity_stream_posts), empty.getText().toString());
        assertFalse(onMainThread.toString(), onMainThread.contains(false));
        a.findViewById(R.id.activitystream_mode_all).performClick();
        // With the server stopped and the device offline, the next refresh cannot reach the
        // network.
        server.stop();
        goOffline();
        ((ActivityStreamOnlineListFragment) a.getSupportFragmentManager().findFragmentByTag(ActivityStreamOnlineListFragment.TAG)).onRefreshStarted(null);
        // The fallback puts the stored-posts fragment under the online fragment's tag, so the same
        // lookup finds it, showing the three stored posts.
        await(() -> a.getSupportFragmentManager().findFragmentByTag(ActivityStreamOnlineListFragment.TAG) instanceof ActivityStreamCursorListFragment
                && rows(streamList(a)) == 3);
        // The advert is still shown after the switch.
        assertEquals(View.VISIBLE, a.findViewById(R.id.footer_ad).getVisibility());
    }
}

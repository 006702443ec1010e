/*
 * Fetches a video list in the background, using a user name and a normalised tag filter taken from
 * the widget configuration, and shows it with a YouTubeVideoAdapter. onCreate cleans up the
 * settings and calls getVideos. getVideos either reuses the list kept across a configuration
 * change or starts GetVideosTask. The task's result is turned into row maps by getListData and
 * bound by populateList. mData is shared by the adapter, the retain hook and onItemClick, which
 * opens YouTubeDetailsActivity with the tapped row's video entry.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieListActivity;
import com.allerio.android.adapters.newsandsocial.YouTubeVideoAdapter;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.allerio.android.utils.social.youtube.YouTube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeListActivity extends GenieListActivity implements AdapterView.OnItemClickListener {

    private String mUserName;

    private String mTagFilter;

    private String mTagExclude;

    private List<Map<String, Object>> mData;

    private SimpleAdapter mAdapter;

    /**
     * Builds one map per fetched video and skips entries that carry mTagExclude. The title, thumb,
     * duration and date keys feed the adapter's from array, and object carries the entry for
     * onItemClick. id holds the index in the fetched list, which differs from the row position
     * once earlier entries have been skipped.
     */
    private List<Map<String, Object>> getListData(YouTube.VideoList vids) {
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < vids.getCount(); i++) {

            YouTube.VideoEntry vid = vids.get(i);

            if (mTagExclude != null && vid.hasTag(mTagExclude) == true) {
                // exclude since in exclude list
            } else {
                HashMap<String, Object> item = new HashMap<String, Object>();

                item.put("id", i); //$NON-NLS-1$
                item.put("title", vid.getTitle()); //$NON-NLS-1$
                item.put("thumb", vid.getThumbnailLarge()); //$NON-NLS-1$
                item.put("duration", vid.getDurationSeconds()); //$NON-NLS-1$
                item.put("date", vid.getDate()); //$NON-NLS-1$

                // add the entity
                item.put("object", vid); //$NON-NLS-1$

                listData.add(item);
            }
        }



        return listData;
    }

    private void getVideos() {
        // Non-null only after a configuration change, when it holds the previous instance's mData,
        // so the list is rebuilt without a new fetch.
        Object restoredData = getLastCustomNonConfigurationInstance();
        if (restoredData == null) {
            // The indicator shown here is hidden in onPostExecute, on both the success path and
            // the failure path.
            showIndicator(true, false);
            AsyncTaskUtils.execute(new GetVideosTask());
        } else {
            mData = (List<Map<String, Object>>) restoredData;
            populateList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIUtils.getAppropriateLayout(
                UIUtils.Layout.GENERIC_LIST, this));

        // The empty view is hidden while loading and made visible by GetVideosTask only when no
        // videos come back.
        findViewById(android.R.id.empty).setVisibility(View.GONE);

        mUserName = getWidgetConfig().getYouTube().getUser();
        mTagFilter = getWidgetConfig().getYouTube().getTag();

        // Normalise the tag filter: trim, collapse repeated spaces and comma-separate the tags
        if (mTagFilter != null && (mTagFilter.equals(""))) { //$NON-NLS-1$
            mTagFilter = null; // treat no text as no tag
        }

        if (mUserName != null) {
            // Trimming the user name keeps stray spaces from the configuration out of the fetch
            // request.
            mUserName = mUserName.trim();
        }

        if (mTagFilter != null) {
            mTagFilter = mTagFilter.trim();
        }

        // Example: "news   music" (three spaces) becomes "news  music" on the first pass, because
        // replaceAll works on non-overlapping pairs, and "news music" on the second. The next step
        // then yields "news,music".
        while (mTagFilter != null && mTagFilter.contains("  ")) { //$NON-NLS-1$
            mTagFilter = mTagFilter.replaceAll("  ", " "); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (mTagFilter != null) {
            mTagFilter = mTagFilter.replace(" ", ","); //$NON-NLS-1$ //$NON-NLS-2$
        }



        getActionbarCommon().setTitle(getWidgetConfig().getYouTube().getTitle());

        getVideos();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(this, YouTubeDetailsActivity.class);

        // position indexes mData directly, since mData is exactly the list of rows handed to the
        // adapter.
        YouTube.VideoEntry vid = (YouTube.VideoEntry) mData.get(position).get("object"); //$NON-NLS-1$
        // "video" is the same key as YouTubeDetailsActivity.VIDEO_ENTRY_EXTRA, which the details
        // screen reads.
        intent.putExtra("video", vid); //$NON-NLS-1$

        startActivityCarefully(intent);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The retained list is read back through getLastCustomNonConfigurationInstance in
        // getVideos.
        return mData;
    }

    private void populateList() {
        // The from keys and the view ids pair up by position: title to R.id.title, thumb to
        // R.id.video, duration to R.id.duration and date to R.id.date.
        mAdapter = new YouTubeVideoAdapter(this, mData, R.layout.list_item_video,
                new String[] {
                    "title", "thumb", "duration", "date" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }, new int[] {
                    R.id.title, R.id.video, R.id.duration, R.id.date
                }, getConfig().getNamespace());

        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
    }

    private class GetVideosTask extends AsyncTask<Void, Void, YouTube.VideoList> {

        @Override
        protected YouTube.VideoList doInBackground(Void... arg0) {
            // Runs off the UI thread and reads the user and tag fields, which were set in onCreate
            // before the task started.
            return YouTube.get().getVideos(mUserName, mTagFilter, 0, 0, YouTubeListActivity.this, false);
        }

        @Override
        protected void onPostExecute(YouTube.VideoList result) {

            // Only a non-null result that has videos replaces mData. Otherwise mData keeps its
            // earlier value and nothing is bound.
            if (result != null && result.hasVideos()) {
                mData = getListData(result);
                populateList();
            } else {
                // The no-network toast appears only when offline, but the empty view is shown for
                // every null or empty result.
                if (isConnected() == false) {
                    UserNotificationManager.showToastNoNetwork(YouTubeListActivity.this);
                }
                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }

            showIndicator(false, false);
        }
    }

}

/*
 * Adds the details fragment on first creation only and passes the intent extras on as its
 * arguments. After a restart the fragment manager restores it under TAG, which getFragment looks
 * up. Click handlers named in the layout land here and are forwarded, so the fragment must already
 * be attached when a button is pressed. The tweet action is built here from the intent's post id.
 */
package com.allerio.android.activities.activitystream.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.fragments.activitystream.ActivityStreamDetailsFragment;
import com.ixnelio.android.net.providers.NetworkBase;

/**
 * Hosts the details of one activity stream post (extra DETAIL_ID_EXTRA, a long). The buttons of
 * the fragment's layout call this activity, which hands them to the fragment.
 */
public class ActivityStreamDetailsActivity extends GenieBaseActivity {
    private static final String TAG = "ActivityStreamDetailsFragment";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (savedInstanceState == null) {
            final ActivityStreamDetailsFragment fragment = new ActivityStreamDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_container, fragment, TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_stream_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private ActivityStreamDetailsFragment getFragment() {
        return (ActivityStreamDetailsFragment) getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public void onExpand(final View v) {
        getFragment().onExpand(v);
    }

    public void onDeletePost(final View v) {
        getFragment().onDeletePost();
    }

    public void onReportPost(final View v) {
        getFragment().onReportPost();
    }

    public void onViewPostOnline(final View v) {
        getFragment().onViewPostOnline();
    }

    /**
     * Opens a tweet with the post's title and a link to it.
     */
    public void onTweetClick(final View v) {
        // A missing id gives -1, which still goes into the link.
        final long id = getIntent().getLongExtra("DETAIL_ID_EXTRA", -1L);
        // With namespace 12 and post 345, the link is the REST server address followed by
        // "/genieintents;appid=12;action=view;entitynamespace=activitystreamposts;entityId=345".
        final String link = String.format("%s/genieintents;appid=%s;action=view;entitynamespace=activitystreamposts;entityId=%s",
                NetworkBase.getRestServer(this), Long.toString(getConfig().getNamespace()), Long.toString(id));
        // The screen title leads the tweet when it is set; Uri.encode escapes the whole text for
        // the query string.
        final String text = (getTitle() == null) ? link : getTitle() + " " + link;
        startActivityCarefully(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
    }
}

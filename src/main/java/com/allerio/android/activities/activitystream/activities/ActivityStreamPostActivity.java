/*
 * Shows which entity the post is about, checks the message and sends the title and message off the
 * main thread. sendPost builds the JSON body, links the entity through the field that
 * getAssociationField picks for its type, and posts it through NetworkSender. SendPostTask then
 * either triggers a sync of the stored posts and closes the screen, or re-enables the send button
 * and reports the failure.
 */
package com.allerio.android.activities.activitystream.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.net.providers.NetworkSender;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Activitystreampost;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new activity stream post about one entity (extra ENTITY_EXTRA, a GenericEntityWrapper)
 * and sends it to the server. The stored posts are synced again once it is accepted.
 */
public class ActivityStreamPostActivity extends GenieBaseActivity {

    private GenericEntityWrapper mEntity;
    private EditText mTitle;
    private EditText mMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_post);

        // mEntity may be null when the extra is missing; the header is then hidden and the post
        // goes out without a linked entity.
        mEntity = getIntent().getParcelableExtra("ENTITY_EXTRA");
        mTitle = (EditText) findViewById(R.id.stream_post_title);
        mMessage = (EditText) findViewById(R.id.stream_post_message);

        final TextView about = (TextView) findViewById(R.id.stream_post_entity);
        if (mEntity != null) {
            about.setText(getConfig().getNoun(mEntity.getEntityType(), Noun.NounType.SINGULAR) + ": " + mEntity.getName());
        } else {
            about.setVisibility(View.GONE);
        }
    }

    public void onSendClick(final View v) {
        final String message = mMessage.getText().toString().trim();
        // Only the trimmed message is required; an empty title is sent as an empty string.
        if (!StringUtils.has(message)) {
            mMessage.setError(getString(R.string.adapters_required));
            return;
        }
        // The button stays disabled while the task runs, which blocks a second send; only a
        // failure turns it back on.
        v.setEnabled(false);
        // The order matters: the task reads the title as params[0] and the message as params[1].
        AsyncTaskUtils.execute(new SendPostTask(v), mTitle.getText().toString().trim(), message);
    }

    /**
     * The JSON field that lists the post's linked entities of this type.
     */
    private static String getAssociationField(final GenieEntity entity) {
        // Types not listed give null, and such a post is sent without a link.
        switch (entity) {
        case EXHIBITOR:
            return "associatedExhibitors";
        case VISITOR:
            return "associatedVisitors";
        case PRODUCT:
            return "associatedProducts";
        case POI:
            return "associatedPOIs";
        case DOWNLOADABLE:
            return "associatedDownloadables";
        case SESSION:
            return "associatedSessions";
        case SUBSESSION:
            return "associatedSubSessions";
        case SPEAKER:
            return "associatedSpeakers";
        default:
            return null;
        }
    }

    private static boolean sendPost(final Context context, final String title, final String message,
            final GenericEntityWrapper entity) throws IOException, JSONException {
        final JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("message", message);
        // For an exhibitor with id 42, the body becomes {"title": ..., "message": ...,
        // "associatedExhibitors": [42]}.
        if (entity != null && getAssociationField(entity.getEntityType()) != null) {
            json.put(getAssociationField(entity.getEntityType()), new JSONArray().put(entity.getId()));
        }

        // onPostExecute branches on the boolean that postEntity returns.
        return new NetworkSender(context).postEntity(Activitystreampost.ENTITY_NAME, json);
    }

    private class SendPostTask extends AsyncTask<String, Void, Boolean> {
        private final View mButton;

        SendPostTask(final View button) {
            mButton = button;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // Both exception types are logged and turned into false, so the user sees the same
            // failure toast for a network error and for a body that could not be built.
            try {
                return sendPost(getApplicationContext(), params[0], params[1], mEntity);
            } catch (IOException e) {
                Log.warn("^ ActivityStreamPostActivity: post failed");
            } catch (JSONException e) {
                Log.warn("^ ActivityStreamPostActivity: post not built");
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                // The stored posts are synced again so the new post reaches the offline list; the
                // toast and finish follow.
                ServiceManager.doSyncActivityStreamPosts(getApplicationContext());
                UserNotificationManager.showToast(ActivityStreamPostActivity.this, getString(R.string.adapters_sent));
                finish();
            } else {
                // Re-enabling lets the user retry with the text still in place.
                mButton.setEnabled(true);
                UserNotificationManager.showToast(ActivityStreamPostActivity.this,
                        getString(R.string.webview_error_title_we_were_unable_to_access_the_server),
                        UserNotificationManager.ToastType.FAILURE);
            }
        }
    }
}

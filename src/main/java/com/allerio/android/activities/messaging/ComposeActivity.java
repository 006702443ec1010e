/*
 * Builds and posts one message or meeting request to a single visitor. onCreate reads the compose
 * type and ids from the intent and shows the recipient's name. onSendClick checks the subject,
 * disables the button and runs SendTask, which builds the JSON and posts it through NetworkSender
 * off the main thread. On success a message sync is started, a toast shown and the screen closed;
 * on failure the button is enabled again.
 */
package com.allerio.android.activities.messaging;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.net.providers.NetworkSender;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.db.model.Meeting;
import com.ixnelio.common.db.model.Message;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Writes a message or a meeting request to one visitor. Extras: compose_type ("message" or
 * "meeting"), visitor_id (the recipient) and, for meetings, meeting_id (0 for a new meeting).
 */
public class ComposeActivity extends GenieBaseActivity {

    private boolean mIsMeeting;
    private long mVisitorId;
    private long mMeetingId;
    private EditText mSubject;
    private EditText mBody;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);

        // The comparison is null-safe: a missing or any other compose_type means a plain message.
        mIsMeeting = "meeting".equals(getIntent().getStringExtra("compose_type"));
        mVisitorId = getIntent().getLongExtra("visitor_id", 0L);
        // 0 when absent; only values above 0 reach the request, as an existing meeting's id.
        mMeetingId = getIntent().getLongExtra("meeting_id", 0L);
        getActionbarCommon().setTitle(getString(mIsMeeting ? R.string.adapters_compose_meeting : R.string.adapters_compose_message));

        mSubject = (EditText) findViewById(R.id.compose_subject);
        mBody = (EditText) findViewById(R.id.compose_body);

        final EasyCursor visitor = getDatabase().getVisitorsDb().getVisitors(mVisitorId, null, false, 1);
        // The recipient name is shown only when the query returned at least one row.
        if (visitor != null && visitor.getCount() > 0) {
            ((TextView) findViewById(R.id.compose_recipient)).setText(visitor.getString("fullTitleNames"));
        }
        close(visitor);
    }

    public void onSendClick(final View v) {
        // The subject is required after trimming, so a subject of blanks only is refused with an
        // error on the field; the body may be empty.
        if (mSubject.getText().toString().trim().length() == 0) {
            mSubject.setError(getString(R.string.adapters_required));
            return;
        }
        // Disabled before the task starts so repeated taps cannot post twice; SendTask turns it
        // back on only when the send fails.
        v.setEnabled(false);
        // Argument order matters: params[0] is the trimmed subject and params[1] the untrimmed
        // body.
        AsyncTaskUtils.execute(new SendTask(v), mSubject.getText().toString().trim(), mBody.getText().toString());
    }

    private class SendTask extends AsyncTask<String, Void, Boolean> {
        private final View mButton;

        SendTask(final View button) {
            mButton = button;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                final JSONObject json = new JSONObject();
                if (mIsMeeting) {
                    // With an id the request names an existing meeting; without one the JSON
                    // carries no id at all.
                    if (mMeetingId > 0) {
                        json.put("id", mMeetingId);
                    }
                    json.put(Meeting.MeetingFields.NAME, params[0]);
                    json.put(Meeting.MeetingFields.FULL_DESCRIPTION, params[1]);
                    // Meeting recipients go as a one-element array of {id}, while a message's
                    // recipient goes as a single toVisitor object.
                    json.put(Meeting.MeetingFields.VISITORS, new JSONArray().put(new JSONObject().put("id", mVisitorId)));
                    return new NetworkSender(getApplicationContext()).postEntity(Meeting.ENTITY_NAME, json);
                } else {
                    json.put(Message.MessageFields.SUBJECT, params[0]);
                    json.put(Message.MessageFields.BODY, params[1]);
                    json.put(Message.MessageFields.TO_VISITOR, new JSONObject().put("id", mVisitorId));
                    return new NetworkSender(getApplicationContext()).postEntity(Message.ENTITY_NAME, json);
                }
            } catch (IOException e) {
                Log.warn("^ ComposeActivity: send failed");
            } catch (JSONException e) {
                Log.warn("^ ComposeActivity: request not built");
            }
            // Either failure is logged and returned as false, which onPostExecute handles the same
            // way as a rejected post.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Runs on the main thread, so the toast, finish and button change all happen there.
            if (result) {
                // Starts a message sync through ServiceManager before the screen closes.
                ServiceManager.doSyncMessages(getApplicationContext());
                UserNotificationManager.showToast(ComposeActivity.this, R.string.adapters_sent);
                finish();
            } else {
                mButton.setEnabled(true);
                UserNotificationManager.showToast(ComposeActivity.this,
                        getString(R.string.webview_error_title_we_were_unable_to_access_the_server),
                        UserNotificationManager.ToastType.FAILURE);
            }
        }
    }
}

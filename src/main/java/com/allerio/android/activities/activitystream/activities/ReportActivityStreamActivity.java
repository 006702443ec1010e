/*
 * Collects a focus, a content category and a free-text message for one post. They are sent off the
 * main thread through LiveSyncServiceStaticMethods.reportPost, together with the post id and the
 * event namespace. ReportTask finishes with RESULT_OK on success, or re-enables the button and
 * shows the offline message on failure.
 */
package com.allerio.android.activities.activitystream.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;

import java.io.IOException;

/**
 * Reports an activity stream post (extra ACTIVITYSTREAM_POST_ID) to the organisers. Returns
 * RESULT_OK once the server has taken the report.
 */
public class ReportActivityStreamActivity extends GenieBaseActivity {
    private long mPostId;
    private Spinner mFocus;
    private Spinner mContent;
    private EditText mMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_post);

        // A missing extra leaves -1, which is sent as the post id.
        mPostId = getIntent().getLongExtra("ACTIVITYSTREAM_POST_ID", -1L);
        mFocus = (Spinner) findViewById(R.id.report_focus);
        mContent = (Spinner) findViewById(R.id.report_content);
        mMessage = (EditText) findViewById(R.id.report_message);
    }

    public void onSendClick(final View v) {
        // The button stays disabled until the task ends so the report is not sent twice; only a
        // failure turns it back on.
        v.setEnabled(false);
        // The spinner choices go as their strings, "null" when nothing is selected; the message is
        // sent as typed, untrimmed and possibly empty.
        AsyncTaskUtils.execute(new ReportTask(v), new LiveSyncServiceStaticMethods.ReportPostParams(
                String.valueOf(mFocus.getSelectedItem()), String.valueOf(mContent.getSelectedItem()),
                mMessage.getText().toString(), mPostId, getConfig().getNamespace()));
    }

    private class ReportTask extends AsyncTask<LiveSyncServiceStaticMethods.ReportPostParams, Void, Boolean> {
        private final View mButton;

        ReportTask(final View button) {
            mButton = button;
        }

        @Override
        protected Boolean doInBackground(final LiveSyncServiceStaticMethods.ReportPostParams... params) {
            final LiveSyncServiceStaticMethods.ReportPostParams p = params[0];
            try {
                // The boolean from reportPost decides the outcome; an IOException counts as a
                // failure.
                return LiveSyncServiceStaticMethods.reportPost(p.getFocus(), p.getContent(), p.getMessage(), p.getId(), p.getNamespace());
            } catch (IOException e) {
                Log.warn("^ ReportActivityStreamActivity: report failed");
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                UserNotificationManager.showToast(ReportActivityStreamActivity.this, getString(R.string.adapters_sent));
                // RESULT_OK tells the caller the report was taken before the screen closes.
                setResult(RESULT_OK);
                finish();
            } else {
                mButton.setEnabled(true);
                // Every failure, a server refusal as well as an IOException, shows the offline
                // message.
                UserNotificationManager.showToast(ReportActivityStreamActivity.this,
                        getString(R.string.webview_error_title_you_are_currently_offline),
                        UserNotificationManager.ToastType.FAILURE);
            }
        }
    }
}

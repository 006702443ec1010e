/*
 * Tracks the local broadcasts of the data sync service while the screen is in the foreground. The
 * receiver is registered in onResume and removed in onPause, so broadcasts sent while the screen
 * is paused are missed. For that reason onResume checks isRunning, so a load that ended in the
 * meantime still closes the screen. Update broadcasts move the progress bar and the message; the
 * finished broadcast or the cancel button closes the screen.
 */
package com.allerio.android.activities.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

/**
 * "Please wait" while the data sync service loads data. Shows its progress broadcasts and closes
 * when the load ends, or at once when no load is running.
 */
public class DataUpdateWaitActivity extends GenieBaseActivity implements DataSyncServiceFields {
    private ProgressBar mProgress;
    private TextView mMessage;

    /**
     * Handles both registered actions: any action other than finished is treated as an update.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (BROADCAST_SYNC_FINISHED.equals(intent.getAction())) {
                finish();
            } else {
                // A missing status extra counts as a plain message update, so the bar keeps its
                // current mode; only progress updates make it determinate. For example, max 40 and
                // current 10 show a quarter-filled bar, and missing extras give 0.
                if (intent.getIntExtra(EXTRA_SYNC_STATUS, SYNC_UPDATE_MESSAGE) == SYNC_UPDATE_PROGRESS) {
                    mProgress.setIndeterminate(false);
                    mProgress.setMax(intent.getIntExtra(EXTRA_SYNC_MAX, 0));
                    mProgress.setProgress(intent.getIntExtra(EXTRA_SYNC_CURRENT, 0));
                }
                // A null message keeps the previous text instead of blanking it.
                final String message = intent.getStringExtra(EXTRA_SYNC_MESSAGE);
                if (message != null) {
                    mMessage.setText(message);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_update_wait);
        mProgress = (ProgressBar) findViewById(R.id.data_update_progress);
        mMessage = (TextView) findViewById(R.id.data_update_message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the isRunning check means a finished broadcast sent after the check
        // is still received.
        final IntentFilter filter = new IntentFilter(BROADCAST_SYNC_UPDATE);
        filter.addAction(BROADCAST_SYNC_FINISHED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // Covers a load that ended while the screen was paused or not yet open, when no finished
        // broadcast will arrive.
        if (!DataSyncService.isRunning()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered here to pair with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * Asks the service to cancel and closes at once, without waiting for a finished broadcast.
     */
    public void onCancelClick(final View v) {
        ServiceManager.cancelDataSyncService(this);
        finish();
    }
}

/*
 * Collects a username and password and runs the visitor login off the UI thread through LoginTask.
 * Without a connection a toast is shown and no task starts. The login button is disabled while a
 * task runs and is enabled again only when the login fails. On success a full live-data sync is
 * requested, then the result is set and the screen closes.
 */
package com.allerio.android.activities.others;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;

/**
 * Visitor login. Every caller opens it from inside the app (extra is_home false, request 5001),
 * so it always returns to the caller: RESULT_OK after a successful login, RESULT_CANCELED when the
 * visitor goes on as a guest.
 */
public class LoginActivity extends GenieBaseActivity {
    private EditText mUsername;
    private EditText mPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
    }

    public void onLoginClick(final View v) {
        if (!isConnected()) {
            UserNotificationManager.showToast(this, R.string.msg_no_network, UserNotificationManager.ToastType.FAILURE);
            return;
        }
        // Disabling the pressed button blocks a second concurrent login. LoginTask receives the
        // button so it can enable it again after a failure.
        v.setEnabled(false);
        // The username is trimmed, but the password is passed exactly as typed. They arrive in the
        // task as params[0] and params[1].
        AsyncTaskUtils.execute(new LoginTask(v), mUsername.getText().toString().trim(), mPassword.getText().toString());
    }

    public void onGuestClick(final View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * An inner class, so onPostExecute can set the result on the enclosing activity and finish it.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginCredentials> {
        private final View mButton;

        LoginTask(final View button) {
            mButton = button;
        }

        @Override
        protected LoginCredentials doInBackground(final String... params) {
            // Runs on a background thread. A null result is treated as a failed login.
            return VisitorLoginManager.login(getApplicationContext(), params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final LoginCredentials result) {
            if (result != null) {
                // Requests a full live-data sync with a null second argument, then returns
                // RESULT_OK to the caller.
                ServiceManager.doSyncLiveDataFull(LoginActivity.this, null);
                setResult(RESULT_OK);
                finish();
            } else {
                mButton.setEnabled(true);
                UserNotificationManager.showToast(LoginActivity.this, R.string.adapters_login_failed, UserNotificationManager.ToastType.FAILURE);
            }
        }
    }
}

/*
 * Puts a subject and text into an ACTION_SEND intent typed with the manager's MIME type and shows
 * it through the system chooser from the held Activity. The five-argument share only logs the
 * entity kind and id, then calls the three-argument one.
 */
package com.allerio.android.utils.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.utils.Log;

/**
 * Shares text through the system chooser (ACTION_SEND).
 */
public class ShareManager {

    /**
     * Only one type exists, and setType applies its text/plain MIME type to every share.
     */
    public enum SHARE_TYPE {
        TEXT_PLAIN("text/plain");

        private final String mMimeType;

        SHARE_TYPE(final String mimeType) {
            mMimeType = mimeType;
        }

        public String getMimeType() {
            return mMimeType;
        }
    }

    private final Activity mActivity;
    private final SHARE_TYPE mType;

    public ShareManager(final Activity activity, final SHARE_TYPE type) {
        mActivity = activity;
        mType = type;
    }

    /**
     * The view is the tapped button; it is not needed to share.
     */
    public void share(final View v, final String subject, final String text) {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mType.getMimeType());
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // createChooser lets the user pick an app, titled from utils_share_via; if no app can
            // send, the ActivityNotFoundException is logged instead of ending the app.
            mActivity.startActivity(Intent.createChooser(send, mActivity.getString(R.string.utils_share_via)));
        } catch (final ActivityNotFoundException e) {
            Log.warn("^ SHARE: no activity to share with: " + e.getMessage());
        }
    }

    /**
     * Shares and logs which entity was shared.
     */
    public void share(final View v, final String subject, final String text, final String entityKind, final long entityId) {
        Log.info("^ SHARE: " + entityKind + " " + entityId);
        share(v, subject, text);
    }
}

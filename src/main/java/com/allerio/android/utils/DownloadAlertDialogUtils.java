/*
 * getProperAlertDialog first moves the cursor to the row with the downloadable id. It then reads
 * the URL, file name and MIME type from that row, or from the downloadables table when the row has
 * no URL. The positive button depends on whether the preferences hold a download id that
 * DownloadManager still resolves to a file. Downloading stores the new download id under the
 * downloadable id, and opening uses an ACTION_VIEW intent, with a toast when no app handles it.
 */
package com.allerio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.allerio.android.R;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.net.providers.NetworkHeaderUtils;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * The old downloadables dialog: for a downloadable row it offers Open when the file was already
 * downloaded, otherwise Download, plus View online. Downloads go through the system
 * DownloadManager into the app's external files ("MyEvent/"); the download id is remembered per
 * downloadable so the file can be opened later.
 */
public class DownloadAlertDialogUtils {
    private static final String PREFS_NAME = "downloadables";
    private static final String DOWNLOAD_FOLDER = "MyEvent/";

    private final long mDownloadableId;
    private final Activity mActivity;
    /**
     * getProperAlertDialog moves this cursor, and nothing here closes it.
     */
    private final EasyCursor mCursor;

    public DownloadAlertDialogUtils(final long downloadableId, final Activity activity, final EasyCursor downloadablesCursor) {
        mDownloadableId = downloadableId;
        mActivity = activity;
        mCursor = downloadablesCursor;
    }

    /**
     * Null when the downloadable is not in the cursor or has no download address.
     */
    public AlertDialog getProperAlertDialog() {
        // Returns before reading any column, so a missing row never yields a dialog built from
        // another row.
        if (mCursor == null || !moveToDownloadable()) {
            return null;
        }
        final String name = mCursor.optString("name");
        final String description = mCursor.optString("fullDescription");
        final String[] file = readFileDetails();
        final String url = file[0];
        if (url == null || url.length() == 0) {
            return null;
        }
        // A missing file name falls back to "downloadable_" plus the id, for example
        // "downloadable_42", which becomes the file name under MyEvent/.
        final String fileName = (file[1] != null && file[1].length() > 0) ? file[1] : ("downloadable_" + mDownloadableId);
        final String mimeType = file[2];

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(name);
        if (description != null && description.length() > 0) {
            builder.setMessage(description);
        } else {
            // Without a description, the message shows the row's file type.
            builder.setMessage(mCursor.optString("fileType"));
        }

        // Checked once while the dialog is built, so Open versus Download reflects the state at
        // that moment, not at click time.
        final Uri downloaded = getDownloadedUri();
        if (downloaded != null) {
            builder.setPositiveButton(R.string.utils_download_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    open(downloaded, mimeType);
                }
            });
        } else {
            builder.setPositiveButton(R.string.utils_download_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    download(url, name, fileName, mimeType);
                }
            });
        }
        builder.setNeutralButton(R.string.utils_download_view_online, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // No MIME type is given, so the system chooses a handler from the URL alone.
                open(Uri.parse(url), null);
            }
        });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(R.string.utils_cancel, null);
        return builder.create();
    }

    private boolean moveToDownloadable() {
        // Stops at the first match and leaves the cursor on that row for the reads that follow.
        for (boolean more = mCursor.moveToFirst(); more; more = mCursor.moveToNext()) {
            if (mCursor.optLong("id") == mDownloadableId) {
                return true;
            }
        }
        return false;
    }

    /**
     * downloadUrl, fileName and mimeType: from the cursor row if it has them, else from the
     * downloadables table.
     */
    private String[] readFileDetails() {
        final String[] details = { mCursor.optString("downloadUrl"), mCursor.optString("fileName"), mCursor.optString("mimeType") };
        // The query runs only when the row has no downloadUrl; all three values are replaced if
        // the table has a row, otherwise they stay as read.
        if (details[0] == null) {
            Cursor c = null;
            try {
                c = DataStoreSingleton.getInstance(mActivity).getDB().getReadableDatabase().rawQuery(
                        "SELECT downloadUrl, fileName, mimeType FROM downloadables WHERE id = ?",
                        new String[] { String.valueOf(mDownloadableId) });
                if (c.moveToFirst()) {
                    details[0] = c.getString(0);
                    details[1] = c.getString(1);
                    details[2] = c.getString(2);
                }
            } catch (final RuntimeException e) {
                // After a failed lookup the URL stays null, so getProperAlertDialog returns null.
                Log.warn("^ DOWNLOADS: lookup failed for " + mDownloadableId + ": " + e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return details;
    }

    private SharedPreferences getPrefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private DownloadManager getDownloadManager() {
        return (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The finished download of this downloadable, or null.
     */
    private Uri getDownloadedUri() {
        // -1 means no download was recorded; keys are the downloadable id as text, such as "42".
        final long downloadId = getPrefs().getLong(String.valueOf(mDownloadableId), -1);
        final DownloadManager dm = getDownloadManager();
        if (downloadId < 0 || dm == null) {
            return null;
        }
        // DownloadManager returns null here when the download has not completed successfully.
        return dm.getUriForDownloadedFile(downloadId);
    }

    private void download(final String url, final String title, final String fileName, final String mimeType) {
        final DownloadManager dm = getDownloadManager();
        if (dm == null) {
            // Without a download manager, the URL is opened directly instead.
            open(Uri.parse(url), null);
            return;
        }
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        // Files on the app's own server need the same credentials as the other requests.
        if (url.startsWith(NetworkBase.getRestServer(mActivity))) {
            // The header is added only when the URL begins with that server address, so requests
            // to other hosts carry no credentials.
            request.addRequestHeader(NetworkHeaderUtils.HEADER_AUTHORIZATION, NetworkBase.getVisitorAuthString(mActivity));
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A null type puts the file at the root of the app's external files dir; a file name of
        // "a.pdf" is saved as MyEvent/a.pdf.
        request.setDestinationInExternalFilesDir(mActivity, null, DOWNLOAD_FOLDER + fileName);
        final long downloadId = dm.enqueue(request);
        // Overwrites any earlier id for this downloadable, so the newest download is the one
        // opened later; apply writes asynchronously.
        getPrefs().edit().putLong(String.valueOf(mDownloadableId), downloadId).apply();
    }

    private void open(final Uri uri, final String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        // Grants the viewer read access to content URIs such as those DownloadManager returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // Reached when no installed app handles the intent.
            UserNotificationManager.showToast(mActivity, R.string.utils_download_no_viewer, UserNotificationManager.ToastType.FAILURE);
        }
    }
}

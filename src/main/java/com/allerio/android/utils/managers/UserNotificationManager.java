/*
 * Gives the app's screens one place for user feedback: short and long toasts, error texts for
 * failed requests, OK-only dialogs, and the ongoing progress notification of a data sync.
 * createNotificationProgressBar gets its builder from newSyncNotificationBuilder, so the channel
 * exists before the first notice is posted on Android O and later. All members are static, and the
 * only state they touch is the channel registered with the system.
 */
package com.allerio.android.utils.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.allerio.android.R;
import com.ixnelio.common.net.container.NetworkResult;

/**
 * Toasts, simple dialogs and the data-sync progress notification.
 */
public class UserNotificationManager {

    public enum ToastType {
        SUCCESS, FAILURE
    }

    /**
     * Channel id under which every sync notification is posted; the channel is created only when
     * missing, so its name and importance are set by this code just once.
     */
    private static final String CHANNEL_ID = "data_sync";

    /**
     * Ongoing notification whose content view shows title, text and a ProgressBar R.id.progress
     * (0 of maxProgress). Tapping it opens contentIntent.
     */
    @SuppressWarnings("deprecation")
    public static Notification createNotificationProgressBar(final Context context, final Intent contentIntent,
            final String ticker, final String title, final String text, final int maxProgress) {
        // With request code 0, FLAG_UPDATE_CURRENT makes a later call for an equal intent reuse
        // the same PendingIntent and replace its extras with those of contentIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so it is added just there; it stops whoever
        // fires the intent from changing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        final PendingIntent pending = PendingIntent.getActivity(context, 0, contentIntent, flags);

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.utils_notification_progress);
        views.setTextViewText(R.id.utils_notification_title, title);
        views.setTextViewText(R.id.utils_notification_text, text);
        // The bar starts determinate and empty: indeterminate is false and progress is 0 of
        // maxProgress, for example 0 of 12 items.
        views.setProgressBar(R.id.progress, maxProgress, 0, false);

        final Notification.Builder builder = newSyncNotificationBuilder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setOngoing(true)
                .setContent(views);
        // The notification is only built here; nothing in this method posts it.
        final Notification note = builder.build();
        // Callers update the bar through contentView directly.
        note.contentView = views;
        return note;
    }

    /**
     * A builder on the channel of the data-sync notices, which is created when missing.
     */
    @SuppressWarnings("deprecation")
    public static Notification.Builder newSyncNotificationBuilder(final Context context) {
        // From Android O on, notifications need a channel, so the channel is created when missing
        // before the builder is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the service is unavailable, no channel is created, but the builder still names
            // CHANNEL_ID. IMPORTANCE_LOW keeps sync notices silent.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.utils_notification_channel), NotificationManager.IMPORTANCE_LOW));
            }
            return new Notification.Builder(context, CHANNEL_ID);
        }
        // Older releases have no channels, so the deprecated one-argument builder is used.
        return new Notification.Builder(context);
    }

    public static void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(final Context context, final int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Failures stay on screen longer.
     */
    public static void showToast(final Context context, final String message, final ToastType type) {
        // A null type is shown like SUCCESS, because only FAILURE selects LENGTH_LONG.
        Toast.makeText(context, message, type == ToastType.FAILURE ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(final Context context, final int resId, final ToastType type) {
        showToast(context, context.getString(resId), type);
    }

    public static void showToastNoNetwork(final Context context) {
        showToast(context, context.getString(R.string.msg_no_network), ToastType.FAILURE);
    }

    public static void showToastNetworkRequired(final Context context) {
        showToast(context, context.getString(R.string.utils_network_required), ToastType.FAILURE);
    }

    /**
     * User message for a failed request: offline, server unreachable, HTTP error or bad data.
     */
    public static String getNetworkResultError(final Context context, final NetworkResult result) {
        // A missing result gets the generic server message rather than throwing.
        if (result == null) {
            return context.getString(R.string.utils_error_server);
        }
        // The error code is checked before the response code; for example, CONNECTION_EXCEPTION
        // yields the offline text whatever the response code is.
        switch (result.getErrorCode()) {
        case CONNECTION_EXCEPTION:
            return context.getString(R.string.utils_error_offline);
        case JSON_EXCEPTION:
            return context.getString(R.string.utils_error_data);
        case HTTP_NOT_2xx:
            // The response code fills the format argument of utils_error_http, for example 404.
            return context.getString(R.string.utils_error_http, result.getResponseCode());
        default:
            // Any other error code still reports an HTTP error when a response code outside
            // 200..299 was received: 503 gives the HTTP text, while 0 (no response) or 204 falls
            // through to the generic server text.
            if (result.getResponseCode() > 0 && (result.getResponseCode() < 200 || result.getResponseCode() > 299)) {
                return context.getString(R.string.utils_error_http, result.getResponseCode());
            }
            return context.getString(R.string.utils_error_server);
        }
    }

    public static void showDialogNetworkRequiredForValidation(final Activity activity) {
        createDialogueOk(activity, activity.getString(R.string.utils_network_required_for_validation)).show();
    }

    public static AlertDialog createDialogueOk(final Activity activity, final String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.utils_ok, null)
                .create();
    }

    /**
     * Tells the user to become visible ("show me") before meetings and messages. With
     * finishOnClose the activity closes with the dialog.
     */
    public static AlertDialog createEnableNetworkingDialog(final Activity activity, final boolean finishOnClose) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_enable_networking_title)
                .setMessage(R.string.utils_enable_networking_msg)
                .setPositiveButton(R.string.utils_ok, null)
                .create();
        if (finishOnClose) {
            // onDismiss also fires for Back, a touch outside the dialog or a programmatic dismiss,
            // so each of these finishes the activity, not only OK.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface d) {
                    activity.finish();
                }
            });
        }
        return dialog;
    }
}

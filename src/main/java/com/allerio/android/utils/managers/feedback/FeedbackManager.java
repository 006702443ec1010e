/*
 * Finds an entity's feedback URL once, at construction, and then opens it with the entity's id and
 * name appended. The constructor picks the source by entity type and, for sessions, reads the
 * session's own URL from the database, so it runs a query on the calling thread.
 * isFeedbackAvailable tells whether showFeedback will do anything; for entity types outside the
 * three handled, no URL is found and both report nothing.
 */
package com.allerio.android.utils.managers.feedback;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.widgets.ScheduleConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Works out whether an entity has a feedback page and opens it. Sessions use their own
 * feedbackUrl if set, otherwise the schedule's external feedback URL; subsessions use the
 * schedule's URL and products the products' URL. The entity's name and id are appended as query
 * parameters ("session_name"/"session_id" and so on, as PoiConfig does for POIs).
 */
public class FeedbackManager {
    private final Activity mActivity;
    private final GenieEntity mEntity;
    private final long mId;
    private final String mName;
    private final String mFeedbackUrl;

    public FeedbackManager(final Activity activity, final AppConfig config, final GenieEntity entity, final long id, final String name) {
        mActivity = activity;
        mEntity = entity;
        mId = id;
        mName = name;
        // This assignment must come last, because findFeedbackUrl reads mEntity and mId, which are
        // set above it.
        mFeedbackUrl = findFeedbackUrl(config);
    }

    private String findFeedbackUrl(final AppConfig config) {
        String url = null;
        switch (mEntity) {
        case SESSION:
            url = readSessionFeedbackUrl();
            // A missing session URL falls back to the schedule's external URL, which is null
            // unless the schedule enables external feedback.
            if (!StringUtils.has(url)) {
                url = getScheduleUrl(config.getWidgets().getScheduleCfg());
            }
            break;
        case SUBSESSION:
            url = getScheduleUrl(config.getWidgets().getScheduleCfg());
            break;
        case PRODUCT:
            if (config.getWidgets().getProducts().useExternalFeedback()) {
                url = config.getWidgets().getProducts().getExternalFeedbackURL();
            }
            break;
        default:
            break;
        }
        // Surrounding whitespace is trimmed; a null result is what isFeedbackAvailable and
        // showFeedback test.
        return StringUtils.has(url) ? url.trim() : null;
    }

    private static String getScheduleUrl(final ScheduleConfig cfg) {
        return cfg.useExternalFeedback() ? cfg.getExternalFeedbackURL() : null;
    }

    private String readSessionFeedbackUrl() {
        Cursor c = null;
        try {
            c = DataStoreSingleton.getInstance(mActivity).getDB().getReadableDatabase().rawQuery(
                    "SELECT feedbackUrl FROM sessions WHERE id = ?", new String[] { String.valueOf(mId) });
            // No matching session row and a NULL feedbackUrl both give null. SQLiteException is a
            // RuntimeException, so a failed query is logged and treated as no URL.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (final RuntimeException e) {
            Log.warn("^ FEEDBACK: no feedbackUrl for session " + mId + ": " + e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean isFeedbackAvailable() {
        return mFeedbackUrl != null;
    }

    public void showFeedback() {
        if (mFeedbackUrl == null) {
            return;
        }
        // Entity types other than PRODUCT and SUBSESSION use the session prefix.
        final String prefix = mEntity == GenieEntity.PRODUCT ? "product" : (mEntity == GenieEntity.SUBSESSION ? "subsession" : "session");
        final StringBuilder url = new StringBuilder(mFeedbackUrl);
        // A URL that already has a query gets '&', others get '?'. For example, the URL form?a=1
        // with id 42 and name A B gives form?a=1&session_id=42&session_name=A%20B; the numeric id
        // needs no encoding, but the name does.
        url.append(mFeedbackUrl.contains("?") ? '&' : '?');
        url.append(prefix).append("_id=").append(mId);
        if (mName != null) {
            url.append('&').append(prefix).append("_name=").append(Uri.encode(mName));
        }
        Navigation.navigateTo(mActivity, new IntentFactory(mActivity).getViewIntent(url.toString()));
    }
}

package com.allerio.android.activities.infopages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.genieintent.GenieIntent;
import com.allerio.android.utils.genieintent.GenieIntentAction;
import com.allerio.android.utils.genieintent.GenieIntentOrigin;
import com.allerio.android.utils.genieintent.GenieIntentResolver;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared web view client. App deep links (".../genieintents;...") open the entity in the app;
 * mail, phone, market and web links go to the system; load errors show a short message page.
 */
public class GenieConnectCommonWebViewClient extends WebViewClient {
    private static final Pattern APP_ID = Pattern.compile("appid=(\\d+)");
    private static final Pattern ACTION = Pattern.compile("action=([A-Za-z_]+)");
    private static final Pattern ENTITY = Pattern.compile("entitynamespace=([^;&?#]+)");
    private static final Pattern ENTITY_ID = Pattern.compile("entityId=(-?\\d+)");

    private final Activity mActivity;

    public GenieConnectCommonWebViewClient(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url == null) {
            return false;
        }
        if (url.contains("/genieintents")) {
            final GenieIntent intent = parseGenieIntent(url);
            if (intent != null) {
                GenieIntentResolver.resolveIntent(mActivity, intent);
            }
            return true;
        }
        final String lower = url.toLowerCase();
        if (lower.startsWith("mailto:") || lower.startsWith("tel:") || lower.startsWith("market:")
                || lower.startsWith("geo:") || lower.startsWith("http:") || lower.startsWith("https:")) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (final ActivityNotFoundException e) {
                Log.warn("^ WEBVIEW: nothing can open " + url);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        final int title = NetworkUtils.isConnected(mActivity)
                ? R.string.webview_error_title_we_were_unable_to_access_the_server
                : R.string.webview_error_title_you_are_currently_offline;
        Log.warn("^ WEBVIEW: error " + errorCode + " " + description + " for " + failingUrl);
        view.loadDataWithBaseURL(null, "<html><body><h3>" + TextUtils.htmlEncode(mActivity.getString(title))
                + "</h3></body></html>", "text/html", "utf-8", null);
    }

    /**
     * Reads ".../genieintents;appid=N;action=view;entitynamespace=exhibitors;entityId=M". Returns
     * null when the entity or id is missing or the action is not view.
     */
    static GenieIntent parseGenieIntent(final String url) {
        final GenieEntity entity = GenieEntity.fromString(find(ENTITY, url));
        final String id = find(ENTITY_ID, url);
        if (entity == null || id == null) {
            return null;
        }
        final String appId = find(APP_ID, url);
        final String action = find(ACTION, url);
        // Links may only view; favouriting needs the in-app login and permission checks.
        if (action != null && !"view".equalsIgnoreCase(action)) {
            return null;
        }
        return new GenieIntent.Builder().setEntity(entity)
                .setEntityId(Long.parseLong(id))
                .setNamespace(appId == null ? 0 : Long.parseLong(appId))
                .setAction(GenieIntentAction.VIEW)
                .setOrigin(GenieIntentOrigin.INTERNAL)
                .build();
    }

    private static String find(final Pattern p, final String s) {
        final Matcher m = p.matcher(s);
        return m.find() ? Uri.decode(m.group(1)) : null;
    }

}

package com.allerio.android.utils.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;
import com.commonsware.cwac.merge.MergeAdapter;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatcher: starts NavigationIntents, opens dashboard widgets and turns list-row taps into the
 * tapped entity's details screen.
 */
public class Navigation {

    /**
     * Row adapters by simple class name; the schedule and subsession adapters are package-private,
     * so instanceof cannot be used for them. EntityImageIndexedCursorAdapter (products and
     * speakers) and QrCodeAdapter are decided from the row's columns instead.
     */
    private static final Map<String, GenieEntity> ADAPTER_ENTITIES = new HashMap<String, GenieEntity>();

    static {
        ADAPTER_ENTITIES.put("SubsessionCursorAdapter", GenieEntity.SUBSESSION);
        ADAPTER_ENTITIES.put("ExhibitorAdapter", GenieEntity.EXHIBITOR);
        ADAPTER_ENTITIES.put("PoiAdapter", GenieEntity.POI);
        ADAPTER_ENTITIES.put("NotesAdapter", GenieEntity.NOTE);
        ADAPTER_ENTITIES.put("DownloadableAdapter", GenieEntity.DOWNLOADABLE);
        ADAPTER_ENTITIES.put("VisitorCursorAdapter", GenieEntity.VISITOR);
        ADAPTER_ENTITIES.put("VisitorArrayAdapter", GenieEntity.VISITOR);
    }

    /**
     * Starts the intent. Does nothing when nav or its intent is null. Outside an Activity the
     * intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void navigateTo(final Context context, final NavigationIntent nav) {
        if (context == null || nav == null || nav.getIntent() == null) {
            return;
        }
        final Intent intent = nav.getIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Log.err("^ NAVIGATION: no activity for " + intent, e);
        }
    }

    /**
     * Opens the module's screen. A module built without an intent falls back to the widget's
     * default screen.
     */
    public static void openWidget(final Context context, final GenieMobileModule module) {
        if (module == null) {
            return;
        }
        Analytics.notifyWidgetOpen(context, module.getWidget());
        if (module.hasValidIntent()) {
            navigateTo(context, module.getNavigationIntent());
        } else {
            navigateTo(context, GenieIntentFactory.getWidgetIntent(context, module.getWidget()));
        }
    }

    /**
     * Works out the entity behind the tapped row and opens its details screen. Schedule rows go
     * through SessionHelper so that meetings and ad hoc items open correctly.
     */
    public static void onEntityItemClick(final Activity activity, final AdapterView<?> parent, final View view, final int position, final long id) {
        final Object item = parent.getItemAtPosition(position);

        if (item instanceof GenericEntityWrapper) {
            final GenericEntityWrapper w = (GenericEntityWrapper) item;
            openDetails(activity, w.getEntityType(), w.getId());
            return;
        }

        if (view != null && view.getId() == R.id.downloadable_row) {
            final long downloadableId = (view.getTag() == null) ? id : ValueCheck.tryLong(view.getTag().toString(), id);
            openDetails(activity, GenieEntity.DOWNLOADABLE, downloadableId);
            return;
        }

        final Adapter rowAdapter = getRowAdapter(parent.getAdapter(), position);
        final String adapterName = (rowAdapter == null) ? "" : rowAdapter.getClass().getSimpleName();
        final Cursor cursor = (item instanceof Cursor) ? (Cursor) item : null;
        final long entityId = getRowId(item, id);

        if ("ScheduleCursorAdapter".equals(adapterName)) {
            final String track = (view != null && view.getTag() instanceof String) ? (String) view.getTag() : null;
            SessionHelper.onScheduleItemClick(activity, SessionHelper.getScheduleItemType(track), entityId);
            return;
        }

        GenieEntity entity = ADAPTER_ENTITIES.get(adapterName);

        if (entity == null && cursor != null) {
            if (hasColumn(cursor, "entity") && hasColumn(cursor, "entityId")) {
                // QR codes open the entity they link to.
                openDetails(activity, GenieEntity.fromString(cursor.getString(cursor.getColumnIndex("entity"))),
                        cursor.getLong(cursor.getColumnIndex("entityId")));
                return;
            } else if ("EntityImageIndexedCursorAdapter".equals(adapterName)) {
                entity = hasColumn(cursor, "mainImageUrl") ? GenieEntity.PRODUCT : GenieEntity.SPEAKER;
            }
        }

        if (entity == null) {
            Log.warn("^ NAVIGATION: cannot tell the entity of row " + position + " (" + adapterName + ")");
            return;
        }
        final Bundle extras = new Bundle();
        // A product opened from its exhibitor's details does not list that exhibitor again.
        if (entity == GenieEntity.PRODUCT && activity instanceof ExhibitorDetailsActivity) {
            extras.putBoolean(ProductDetailsActivity.EXTRA_HIDE_EXHIBITOR_DETAILS, true);
        }
        navigateTo(activity, GenieIntentFactory.getEntityDetailsIntent(activity, entity, entityId, extras));
    }

    private static void openDetails(final Activity activity, final GenieEntity entity, final long id) {
        if (entity != null) {
            navigateTo(activity, GenieIntentFactory.getEntityDetailsIntent(activity, entity, id, new Bundle()));
        }
    }

    /**
     * The adapter that produced the row: header wrappers are removed and a MergeAdapter gives the
     * piece holding the position.
     */
    private static Adapter getRowAdapter(Adapter adapter, int position) {
        if (adapter instanceof HeaderViewListAdapter) {
            final HeaderViewListAdapter h = (HeaderViewListAdapter) adapter;
            position -= h.getHeadersCount();
            adapter = h.getWrappedAdapter();
        }
        if (adapter instanceof MergeAdapter) {
            adapter = ((MergeAdapter) adapter).getAdapter(position);
        }
        return adapter;
    }

    /**
     * Cursor rows carry the entity id in "id"; the row id (_id) is the fallback.
     */
    private static long getRowId(final Object item, final long rowId) {
        if (item instanceof Cursor) {
            final Cursor c = (Cursor) item;
            if (hasColumn(c, "id")) {
                return c.getLong(c.getColumnIndex("id"));
            }
        } else if (item instanceof JSONObject) {
            return ((JSONObject) item).optLong("id", rowId);
        }
        return rowId;
    }

    private static boolean hasColumn(final Cursor c, final String column) {
        return c.getColumnIndex(column) >= 0;
    }
}

package com.ixnelio.android.db.config.widgets;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Dashboard settings for one event namespace. The layout can be forced per namespace or taken from
 * the primary event.
 */
public final class DashboardConfig extends BaseConfig {

    public static final int LAYOUT_ID_INVALID = -1;
    public static final int LAYOUT_ID_GRID = 1;
    public static final int LAYOUT_ID_TABS = 2;
    public static final int LAYOUT_ID_GRID_W_MESSAGES = 3;
    public static final int LAYOUT_ID_TABS_W_MESSAGES = 4;
    public static final int LAYOUT_ID_GRID_SPLIT_BG = 5;
    public static final int LAYOUT_ID_TILE_LAYOUT = 1007;

    private static final String LAYOUT_TYPE = "layoutType";
    private static final String SHOW_LATEST_MESSAGE = "showLatestMessage";
    private static final String LAYOUT = "layout";

    private final long mNamespace;
    private final boolean mShowLatestMessage;
    private final boolean mShowFeatured;
    private final WidgetConfig.IconType mLayoutType;
    private final int mLayout;

    /**
     * Namespaces in TILE_LAYOUT_OVERRIDES always get the tile layout. When the primary event's
     * namespace is in PARENT_OVERRIDES_CHILD_LAYOUT, child events use the parent's layout.
     */
    private static final Set<Long> TILE_LAYOUT_OVERRIDES = populateTileLayoutOverrides();
    private static final Set<Long> PARENT_OVERRIDES_CHILD_LAYOUT = populateParentOverridesChildLayout();

    protected DashboardConfig(JSONObject object, long namespace) {
        super(GenieWidget.DASHBOARD, object);
        // showLatestMessage and showFeatured default to true when absent; a missing layout becomes
        // LAYOUT_ID_INVALID.
        mShowLatestMessage = object.optBoolean(SHOW_LATEST_MESSAGE, true);
        mShowFeatured = object.optBoolean("showFeatured", true);
        mLayoutType = WidgetConfig.IconType.fromString(BaseConfig.optString(object, LAYOUT_TYPE));
        mLayout = object.optInt(LAYOUT, LAYOUT_ID_INVALID);
        mNamespace = namespace;

        // With the Featured tab hidden, the tab limit passed to the base config is 5.
        if (!mShowFeatured) {
            setTabLimit(5);
        }
    }

    /**
     * Gets the correct main layout ID for this event. Mostly this is
     * the layout from the config but there are some special cases
     * for certain events. Pass <code>true</code> for
     * <code>checkParentLayout</code> unless you have good reason not to 
     * do so - return value may be faulty otherwise.
     * @param context
     * App context.
     * @param checkParentLayout
     * Tell this function to watch out for layouts defined in the primary
     * event config.
     * @return
     * One of:
     * <ul>
     * <li>{@link #LAYOUT_ID_TILE_LAYOUT}</li>
     * <li>{@link #LAYOUT_ID_GRID}</li>
     * <li>{@link #LAYOUT_ID_TABS}</li>
     * <li>{@link #LAYOUT_ID_GRID_W_MESSAGES}</li>
     * <li>{@link #LAYOUT_ID_TABS_W_MESSAGES}</li>
     * <li>{@link #LAYOUT_ID_GRID_SPLIT_BG}</li>
     * </ul>
     */
    protected int getLayout(Context context, boolean checkParentLayout) {
        final int res;

        // The parent is consulted only while multi-event mode is on and data instance 1 is active.
        // The nested call passes false, so the parent never looks for a parent of its own.
        if (checkParentLayout
                && DataStoreSingleton.getInstance(context).isMultiEventActive()
                && DataStoreSingleton.getInstance(context).getActiveDataInstance() == Datastore.DATA_INSTANCE_SECONDARY) {
            final AppConfig parent
                    = DataStoreSingleton.getInstance(context).getPrimaryConfig(context, false);
            
            if (PARENT_OVERRIDES_CHILD_LAYOUT.contains(parent.getNamespace())) {
                Log.info("^ DASH: Using parent layout");

                res = parent.getWidgets().getDashboard().getLayout(context, false);
                return res;
            }
        }
        
        // Order matters: a tile override wins over any configured layout. A missing layout falls
        // back to GRID only for the GRID icon type, otherwise TABS, including when the type is
        // null.
        if (TILE_LAYOUT_OVERRIDES.contains(mNamespace)) {
            res = LAYOUT_ID_TILE_LAYOUT;
        } else if (mLayout == LAYOUT_ID_INVALID) {
            Log.warn("^ DASH: Invalid layout ID!");

            // No layout ID defined - use default.
            if (WidgetConfig.IconType.GRID == mLayoutType) {
                res = LAYOUT_ID_GRID;
            } else {
                res = LAYOUT_ID_TABS;
            }
        } else {
            res = mLayout;
        }

        Log.info("^ DASH: Layout ID = " + res);
        return res;
    }

    /**
     * @return whether the latest message should be displayed on
     * the dashboard or not.
     */
    public boolean isLatestMessageDisplayed() {
        final boolean b;

        // The flag applies only when no layout ID is set. Otherwise only the two message layouts
        // show it, e.g. layout 3 gives true and 1 gives false. This reads the configured layout,
        // so namespace or parent overrides do not change the result.
        if (mLayout == LAYOUT_ID_INVALID) {
            b = mShowLatestMessage;
        } else {
            switch(mLayout) {
            case LAYOUT_ID_GRID_W_MESSAGES:
            case LAYOUT_ID_TABS_W_MESSAGES:
                b = true;
                break;
            default:
                b = false;
            }
        }

        return b;
    }

    /**
     * @return whether the Featured tab should be displayed.
     */
    public boolean isShowFeatured() {
        return mShowFeatured;
    }

    private static Set<Long> populateParentOverridesChildLayout() {
        final Set<Long> result = new HashSet<Long>();
        result.add(5663351518527488L);

        return result;
    }

    private static Set<Long> populateTileLayoutOverrides() {
        final Set<Long> result = new HashSet<Long>();
        result.add(2244141L);
        result.add(4704094L);
        result.add(6272316L);
        result.add(2616239L);
        result.add(5707430969212928L);
        result.add(5663351518527488L);
        result.add(4664862944788480L);
        result.add(5719105751482368L);
        result.add(5715353952845824L);
        result.add(4938490747813888L);
        result.add(2288340L);
        result.add(6596060865626112L);
        result.add(4872800379600896L);
        return result;
    }
}

package com.ixnelio.android.db.config.widgets;

import android.content.Context;
import android.content.Intent;

import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.activities.newsandsocial.YouTubeListActivity;
import com.allerio.android.activities.notes.NotesActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.utils.intents.NavigationIntent;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The "widgets" section: one config per widget, keyed by the widget's config key, and the
 * dashboard modules built from the widget links they list. Every getter but getActivityStream()
 * returns a config, built from defaults when its section is missing.
 */
public class WidgetConfig {

    /**
     * Dashboard layout style, from the dashboard's "layoutType".
     */
    public enum IconType {
        GRID("grid"),
        TABS("tabs");

        private final String mKey;

        IconType(String key) {
            mKey = key;
        }

        /**
         * Null for a null or unknown key.
         */
        public static IconType fromString(String key) {
            for (IconType t : values()) {
                if (t.mKey.equals(key)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** Host of the speaker, product and POI lists (GenericEntityListFragment). */
    private static final String ENTITY_LIST_ACTIVITY = "com.allerio.android.activities.entity.GenericEntityListActivity";
    private static final String ACTIVITY_STREAM_ACTIVITY = "com.allerio.android.activities.activitystream.activities.ActivitystreamActivity";
    private static final String EXTRA_ENTITY_TYPE = "EXTRA_ENTITY_TYPE";
    private static final String EXTRA_IS_FAVORITE = "query_setting_isfavourite";
    private static final String EXTRA_ASSOCIATED_WIDGET = "associated_non_my_event_widget";

    private final JSONObject mSection;
    private final long mNamespace;
    private final String mIconSet;

    private final DashboardConfig mDashboard;
    private final ScheduleConfig mSchedule;
    private final SpeakerConfig mSpeakers;
    private final ExhibitorConfig mExhibitors;
    private final ProductConfig mProducts;
    private final PoiConfig mPoi;
    private final MyEventConfig mMyEvent;
    private final BaseConfig mMyAgenda;
    private final BaseConfig mMyNotes;
    private final BaseConfig mMyFavouriteExhibitors;
    private final YouTubeConfig mYouTube;
    private final ActivityStreamConfig mActivityStream;
    private final MappingConfig mMapping;
    private final BaseConfig mDefault;

    /** Every config whose links can give a module, the dashboard first. */
    private final List<BaseConfig> mLinkSources = new ArrayList<BaseConfig>();

    public WidgetConfig(JSONObject object, long namespace, String iconSet) {
        mSection = (object == null) ? new JSONObject() : object;
        mNamespace = namespace;
        mIconSet = iconSet;

        mDashboard = new DashboardConfig(section(GenieWidget.DASHBOARD), namespace);
        mSchedule = new ScheduleConfig(section(GenieWidget.SCHEDULE));
        mSpeakers = new SpeakerConfig(mSection.optJSONObject(GenieWidget.SPEAKERS.toString()));
        mExhibitors = new ExhibitorConfig(mSection.optJSONObject(GenieWidget.EXHIBITORS.toString()));
        mProducts = new ProductConfig(mSection.optJSONObject(GenieWidget.PRODUCTS.toString()));
        mPoi = new PoiConfig(mSection.optJSONObject(GenieWidget.POI.toString()));
        mMyEvent = new MyEventConfig(mSection.optJSONObject(GenieWidget.MY_EVENT.toString()));
        mMyAgenda = new BaseConfig(GenieWidget.MY_AGENDA, mSection.optJSONObject(GenieWidget.MY_AGENDA.toString()));
        mMyNotes = new BaseConfig(GenieWidget.MY_NOTES, mSection.optJSONObject(GenieWidget.MY_NOTES.toString()));
        mMyFavouriteExhibitors = new BaseConfig(GenieWidget.MY_EXHIBITORS, mSection.optJSONObject(GenieWidget.MY_EXHIBITORS.toString()));
        mYouTube = new YouTubeConfig(mSection.optJSONObject(GenieWidget.YOUTUBE.toString()));
        final JSONObject stream = mSection.optJSONObject(GenieWidget.ACTIVITYSTREAM.toString());
        mActivityStream = (stream == null) ? null : new ActivityStreamConfig(stream);
        mMapping = new MappingConfig(mSection.optJSONObject(GenieWidget.MAPPING.toString()));
        mDefault = new BaseConfig(GenieWidget.NONE, null);

        mLinkSources.add(mDashboard);
        mLinkSources.add(mMyEvent);
        mLinkSources.add(mSchedule);
        mLinkSources.add(mSpeakers);
        mLinkSources.add(mExhibitors);
        mLinkSources.add(mProducts);
        mLinkSources.add(mPoi);
        mLinkSources.add(mMyAgenda);
        mLinkSources.add(mMyNotes);
        mLinkSources.add(mMyFavouriteExhibitors);
        mLinkSources.add(mYouTube);
        if (mActivityStream != null) {
            mLinkSources.add(mActivityStream);
        }
        mLinkSources.add(mMapping);
    }

    /** May be null: the event has no activity stream. */
    public ActivityStreamConfig getActivityStream() {
        return mActivityStream;
    }

    /**
     * The config a list of the entity uses (for its advert and title); a blank one for entities
     * with no widget of their own.
     */
    public BaseConfig getAppropriateConfig(GenieEntity entity) {
        if (entity == null) {
            return mDefault;
        }

        final BaseConfig r;
        switch (entity) {
            case EXHIBITOR:
                r = mExhibitors;
                break;
            case FAV_EXHIBITOR:
                r = mMyFavouriteExhibitors;
                break;
            case SPEAKER:
            case FAV_SPEAKER:
                r = mSpeakers;
                break;
            case PRODUCT:
            case FAV_PRODUCT:
                r = mProducts;
                break;
            case POI:
            case FAV_POI:
                r = mPoi;
                break;
            case SESSION:
            case SUBSESSION:
                r = mSchedule;
                break;
            case NOTE:
                r = mMyNotes;
                break;
            default:
                r = mDefault;
                break;
        }
        return r;
    }

    public DashboardConfig getDashboard() {
        return mDashboard;
    }

    public ExhibitorConfig getExhibitors() {
        return mExhibitors;
    }

    public MappingConfig getMapping() {
        return mMapping;
    }

    /**
     * The module of the first link to the widget, looking at the dashboard's links first and then
     * at those of the other widgets. Null when no config links to it. Its intent is null when the
     * app has no screen for the widget.
     */
    public GenieMobileModule getModule(Context ctx, GenieWidget widget) {
        for (BaseConfig source : mLinkSources) {
            for (WidgetLink link : source.getWidgets()) {
                if (link.getType() == widget) {
                    return new GenieMobileModule(ctx, mNamespace, link.getKey(),
                            new NavigationIntent(createIntent(ctx, widget)),
                            link.getTitle(), link.getIcon(), mIconSet, widget);
                }
            }
        }
        return null;
    }

    /**
     * The modules of the listed widgets, in list order, skipping those no config links to.
     */
    public List<GenieMobileModule> getModules(Context ctx, List<GenieWidget> widgets) {
        final List<GenieMobileModule> modules = new ArrayList<GenieMobileModule>();
        for (GenieWidget widget : widgets) {
            final GenieMobileModule module = getModule(ctx, widget);
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    public BaseConfig getMyAgenda() {
        return mMyAgenda;
    }

    public MyEventConfig getMyEvent() {
        return mMyEvent;
    }

    public BaseConfig getMyFavouriteExhibitors() {
        return mMyFavouriteExhibitors;
    }

    public BaseConfig getMyNotes() {
        return mMyNotes;
    }

    public PoiConfig getPoi() {
        return mPoi;
    }

    public ProductConfig getProducts() {
        return mProducts;
    }

    public ScheduleConfig getScheduleCfg() {
        return mSchedule;
    }

    public SpeakerConfig getSpeakers() {
        return mSpeakers;
    }

    public YouTubeConfig getYouTube() {
        return mYouTube;
    }

    /**
     * Whether the event configures the widget (has its section), whether or not anything links to
     * it.
     */
    public boolean hasWidget(GenieWidget widget) {
        return mSection.has(widget.toString());
    }

    /**
     * Whether a link to the widget exists and the app has a screen to open for it.
     */
    public boolean isWidgetPresent(Context ctx, GenieWidget widget) {
        final GenieMobileModule module = getModule(ctx, widget);
        return (module != null) && module.hasValidIntent();
    }

    /**
     * The screen the widget opens, or null when there is none. Screens named by class name are
     * used only when the app declares them.
     */
    private Intent createIntent(Context ctx, GenieWidget widget) {
        Intent intent = null;
        switch (widget) {
            case SCHEDULE:
                intent = new Intent(ctx, CalendarTabsActivity.class);
                intent.putExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, false);
                intent.putExtra(CalendarTabsActivity.DISPLAY_MODE_EXTRA, mSchedule.defaultToList()
                        ? CalendarTabsActivity.DISPLAY_MODE_LIST
                        : CalendarTabsActivity.DISPLAY_MODE_CALENDAR);
                break;
            case MY_AGENDA:
                intent = new Intent(ctx, CalendarTabsActivity.class);
                intent.putExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, true);
                break;
            case EXHIBITORS:
                intent = new Intent(ctx, ExhibitorListActivity.class);
                intent.putExtra(ExhibitorListActivity.FILTER_FAVORITE_EXTRA, false);
                break;
            case MY_EXHIBITORS:
                intent = new Intent(ctx, ExhibitorListActivity.class);
                intent.putExtra(ExhibitorListActivity.FILTER_FAVORITE_EXTRA, true);
                break;
            case MY_NOTES:
                intent = new Intent(ctx, NotesActivity.class);
                break;
            case YOUTUBE:
                intent = new Intent(ctx, YouTubeListActivity.class);
                break;
            case MY_EVENT:
                intent = new Intent(ctx, EmailMyEventActivity.class);
                break;
            case ACTIVITYSTREAM:
                intent = declared(ctx, new Intent().setClassName(ctx, ACTIVITY_STREAM_ACTIVITY));
                break;
            case SPEAKERS:
                intent = entityListIntent(ctx, GenieEntity.SPEAKER, false, null);
                break;
            case MY_SPEAKERS:
                intent = entityListIntent(ctx, GenieEntity.SPEAKER, true, GenieWidget.SPEAKERS);
                break;
            case PRODUCTS:
                intent = entityListIntent(ctx, GenieEntity.PRODUCT, false, null);
                break;
            case MY_PRODUCTS:
                intent = entityListIntent(ctx, GenieEntity.PRODUCT, true, GenieWidget.PRODUCTS);
                break;
            case POI:
                intent = entityListIntent(ctx, GenieEntity.POI, false, null);
                break;
            case MY_POI:
                intent = entityListIntent(ctx, GenieEntity.POI, true, GenieWidget.POI);
                break;
            default:
                break;
        }
        return intent;
    }

    private static Intent entityListIntent(Context ctx, GenieEntity entity, boolean favourites, GenieWidget associated) {
        final Intent intent = new Intent().setClassName(ctx, ENTITY_LIST_ACTIVITY);
        intent.putExtra(EXTRA_ENTITY_TYPE, entity);
        intent.putExtra(EXTRA_IS_FAVORITE, favourites);
        if (associated != null) {
            intent.putExtra(EXTRA_ASSOCIATED_WIDGET, associated);
        }
        return declared(ctx, intent);
    }

    /** The intent if an activity of the app answers it, else null. */
    private static Intent declared(Context ctx, Intent intent) {
        return (ctx.getPackageManager().resolveActivity(intent, 0) != null) ? intent : null;
    }

    private JSONObject section(GenieWidget widget) {
        final JSONObject o = mSection.optJSONObject(widget.toString());
        return (o == null) ? new JSONObject() : o;
    }
}

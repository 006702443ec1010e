package com.ixnelio.android.db.config.widgets;

import android.content.Context;

import com.allerio.android.utils.intents.GenieIntentFactory;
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
                            GenieIntentFactory.getWidgetIntent(ctx, widget),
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

    private JSONObject section(GenieWidget widget) {
        final JSONObject o = mSection.optJSONObject(widget.toString());
        return (o == null) ? new JSONObject() : o;
    }
}

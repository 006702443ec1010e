package com.ixnelio.android.db.config;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.utils.date.TimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event's parsed configuration: namespace, names, end date, nouns, artwork, features and
 * widgets. The primary event's config ships with the app as the asset config.json. A child
 * (secondary) event's config is stored in the app's files, as config_secondary.json, when the
 * event is chosen.
 */
public class AppConfig {

    private static final String PRIMARY_CONFIG_ASSET = "config.json";
    private static final String SECONDARY_CONFIG_FILE = "config_secondary.json";

    private final long mNamespace;
    private final String mEventName;
    private final String mEventNameShort;
    private final Date mEventEndDate;
    private final Map<Noun.NounKey, Noun> mNouns = new EnumMap<Noun.NounKey, Noun>(Noun.NounKey.class);
    private final FeatureConfig mFeatureConfig;
    private final WidgetConfig mWidgets;

    /**
     * Throws JSONException when "namespace" is missing or not a number; every other key is
     * optional.
     */
    public AppConfig(JSONObject root) throws JSONException {
        mNamespace = root.getLong("namespace");
        mEventName = BaseConfig.optString(root, "eventName");
        mEventNameShort = BaseConfig.optString(root, "eventNameShort");
        final String endDate = BaseConfig.optString(root, "eventEndDate");
        mEventEndDate = (endDate == null || endDate.length() == 0) ? null : TimeFormatter.convertJsonStringToDate(endDate);

        final JSONObject nouns = root.optJSONObject("nouns");
        for (Noun.NounKey key : Noun.NounKey.values()) {
            mNouns.put(key, new Noun(key, (nouns == null) ? null : nouns.optJSONObject(key.toString())));
        }

        final ArtworkConfig artwork = new ArtworkConfig(root);
        mFeatureConfig = new FeatureConfig(root.optJSONObject("features"));
        mWidgets = new WidgetConfig(root.optJSONObject("widgets"), mNamespace, artwork.getPrimaryIconSet());
    }

    /**
     * The stored config text of a data instance: the bundled asset for the primary event, the
     * stored file for the secondary one. "" when it cannot be read, which fails to parse.
     */
    public static String getLocalConfigJSON(Context ctx, int instance) {
        InputStream in = null;
        try {
            if (instance == Datastore.DATA_INSTANCE_SECONDARY) {
                in = new FileInputStream(new File(ctx.getFilesDir(), SECONDARY_CONFIG_FILE));
            } else {
                in = ctx.getAssets().open(PRIMARY_CONFIG_ASSET);
            }
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            Log.err("^ CONFIG: cannot read the config of instance " + instance, e);
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Stores a chosen child event's config text for the secondary data instance.
     */
    public static void storeSecondaryConfigJSON(Context ctx, String json) throws IOException {
        final OutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), SECONDARY_CONFIG_FILE));
        try {
            IOUtils.write(json, out, "UTF-8");
        } finally {
            out.close();
        }
    }

    /**
     * Called after a data update. The config is not part of the data the server sends: it ships
     * with the app or is stored when a child event is chosen, so an update never changes it and
     * no reload is needed.
     */
    public static boolean updateRemoteConfig(Context ctx, String dataVersion) {
        return false;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getEventNameShort() {
        return mEventNameShort;
    }

    public FeatureConfig getFeatureConfig() {
        return mFeatureConfig;
    }

    public long getNamespace() {
        return mNamespace;
    }

    /**
     * The event's word for the entity; the NONE noun for entities without one of their own.
     */
    public String getNoun(GenieEntity entity, Noun.NounType type) {
        return getNoun(nounKeyFor(entity), type);
    }

    /**
     * Never null: the config's wording, else the English default.
     */
    public String getNoun(Noun.NounKey key, Noun.NounType type) {
        return mNouns.get(key).get(type);
    }

    public WidgetConfig getWidgets() {
        return mWidgets;
    }

    /**
     * True once "eventEndDate" has passed; false when the config has no end date.
     */
    public boolean hasEventExpired() {
        return (mEventEndDate != null) && new Date().after(mEventEndDate);
    }

    private static Noun.NounKey nounKeyFor(GenieEntity entity) {
        if (entity == null) {
            return Noun.NounKey.NONE;
        }

        final Noun.NounKey key;
        switch (entity) {
            case EXHIBITOR:
            case FAV_EXHIBITOR:
                key = Noun.NounKey.EXHIBITORS;
                break;
            case SPEAKER:
            case FAV_SPEAKER:
                key = Noun.NounKey.SPEAKERS;
                break;
            case PRODUCT:
            case FAV_PRODUCT:
                key = Noun.NounKey.PRODUCTS;
                break;
            case POI:
            case FAV_POI:
                key = Noun.NounKey.POIS;
                break;
            case DOWNLOADABLE:
            case FAV_DOWNLOADABLE:
                key = Noun.NounKey.DOWNLOADABLES;
                break;
            case VISITOR:
            case FAV_VISITOR:
                key = Noun.NounKey.VISITORS;
                break;
            case SESSION:
                key = Noun.NounKey.SESSIONS;
                break;
            case SUBSESSION:
                key = Noun.NounKey.SUBSESSIONS;
                break;
            case TRACK:
                key = Noun.NounKey.TRACKS;
                break;
            case NOTE:
                key = Noun.NounKey.NOTES;
                break;
            case MAP:
                key = Noun.NounKey.FLOORPLANS;
                break;
            case MAPFACILITY:
                key = Noun.NounKey.MAPFACILITIES;
                break;
            case MAPZONE:
                key = Noun.NounKey.MAPZONES;
                break;
            default:
                key = Noun.NounKey.NONE;
                break;
        }
        return key;
    }
}

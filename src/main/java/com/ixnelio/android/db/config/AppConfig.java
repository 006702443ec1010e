package com.ixnelio.android.db.config;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.net.providers.NetworkDownloader;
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
 * widgets. The event server holds each event's config; the copy last fetched for a data instance
 * is kept in the app's files. The primary event's config also ships with the app as the asset
 * config.json, read until a copy has been fetched.
 */
public class AppConfig {

    private static final String PRIMARY_CONFIG_ASSET = "config.json";
    private static final String PRIMARY_CONFIG_FILE = "config_primary.json";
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
     * The stored config text of a data instance: the copy fetched from the event server, else for
     * the primary event the bundled asset. "" when it cannot be read, which fails to parse.
     */
    public static String getLocalConfigJSON(Context ctx, int instance) {
        final File stored = getLocalConfigFile(ctx, instance);
        InputStream in = null;
        try {
            if (stored.exists() || instance == Datastore.DATA_INSTANCE_SECONDARY) {
                in = new FileInputStream(stored);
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
     * Called after a data update: fetches the active event's config from the event server. True
     * when it differs from the stored one, which it then replaces.
     */
    public static boolean updateRemoteConfig(Context ctx, String dataVersion) {
        final Datastore datastore = DataStoreSingleton.getInstance(ctx);
        return fetchConfig(ctx, datastore.getActiveDataInstance(), datastore.getConfig(ctx).getNamespace());
    }

    /**
     * Fetches the config of the namespace from the event server and stores it as the data
     * instance's local copy. True when it differs from the copy stored before.
     */
    public static boolean fetchConfig(Context ctx, int instance, long namespace) {
        final String json = new NetworkDownloader(ctx, namespace).getConfigJSON();
        if (json == null || json.equals(getLocalConfigJSON(ctx, instance))) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getLocalConfigFile(ctx, instance));
            IOUtils.write(json, out, "UTF-8");
            return true;
        } catch (IOException e) {
            Log.err("^ CONFIG: cannot store the config of instance " + instance, e);
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static File getLocalConfigFile(Context ctx, int instance) {
        return new File(ctx.getFilesDir(), (instance == Datastore.DATA_INSTANCE_SECONDARY) ? SECONDARY_CONFIG_FILE : PRIMARY_CONFIG_FILE);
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

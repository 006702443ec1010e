/*
 * Parses the "features" section into one settings object per entity list plus the "my event"
 * switches. All of them are built once in the constructor, and each getter returns the same
 * instance on every call. A null section is read as an empty one, so every part falls back to its
 * defaults. The section's "version" is read once and handed to each list modifier, so they all
 * report the same version. getListModifierForEntity picks among these instances and sends an
 * entity and its favourite variant to the same settings.
 */
package com.ixnelio.android.db.config;

import com.ixnelio.android.db.config.features.GmListModifier;
import com.ixnelio.android.db.config.features.MyEventFeatures;
import com.ixnelio.android.db.config.features.NetworkingFeatures;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.json.JSONObject;

/**
 * The "features" section: "my event" switches and the list settings of each entity list. Every
 * getter returns an object, built from defaults when its part of the section is missing.
 */
public class FeatureConfig {

    private final MyEventFeatures mMyEventFeatures;
    private final GmListModifier mSpeakerFeatures;
    private final GmListModifier mExhibitorsFeatures;
    private final GmListModifier mProductFeatures;
    private final GmListModifier mPoiFeatures;
    private final GmListModifier mDownloadFeatures;
    private final NetworkingFeatures mNetworkingFeatures;
    /**
     * Built from no section at all; it serves a null entity and any entity without a list of its
     * own.
     */
    private final GmListModifier mDefaultFeatures;

    public FeatureConfig(JSONObject object) {
        // Replacing null with an empty object lets every opt call below run and return its default
        // instead of failing.
        final JSONObject o = (object == null) ? new JSONObject() : object;
        // Example: {"version": 2} gives 2 to every modifier below; a missing value gives 0.
        final int version = o.optInt("version", 0);

        mMyEventFeatures = new MyEventFeatures(o.optJSONObject("myEvent"));
        mSpeakerFeatures = new GmListModifier(o.optJSONObject("speakers"), version);
        mExhibitorsFeatures = new GmListModifier(o.optJSONObject("exhibitors"), version);
        mProductFeatures = new GmListModifier(o.optJSONObject("products"), version);
        mPoiFeatures = new GmListModifier(o.optJSONObject("poi"), version);
        mDownloadFeatures = new GmListModifier(o.optJSONObject("downloads"), version);
        // The networking section also serves as the visitor list's settings, since
        // NetworkingFeatures is a GmListModifier.
        mNetworkingFeatures = new NetworkingFeatures(o.optJSONObject("networking"), version);
        mDefaultFeatures = new GmListModifier(null, version);
    }

    public GmListModifier getDownloadFeatures() {
        return mDownloadFeatures;
    }

    public GmListModifier getExhibitorsFeatures() {
        return mExhibitorsFeatures;
    }

    /**
     * The list settings of the entity's own list (favourite variants included); thumbnails on and
     * no default image for any other entity or null.
     */
    public GmListModifier getListModifierForEntity(GenieEntity entity) {
        // Checked first because a switch on a null enum throws a NullPointerException.
        if (entity == null) {
            return mDefaultFeatures;
        }

        final GmListModifier r;
        switch (entity) {
            case SPEAKER:
            case FAV_SPEAKER:
                r = mSpeakerFeatures;
                break;
            case EXHIBITOR:
            case FAV_EXHIBITOR:
                r = mExhibitorsFeatures;
                break;
            case PRODUCT:
            case FAV_PRODUCT:
                r = mProductFeatures;
                break;
            case POI:
            case FAV_POI:
                r = mPoiFeatures;
                break;
            case DOWNLOADABLE:
            case FAV_DOWNLOADABLE:
                r = mDownloadFeatures;
                break;
            // Visitor lists take their thumbnail settings from the networking section, as there is
            // no visitor list section.
            case VISITOR:
            case FAV_VISITOR:
                r = mNetworkingFeatures;
                break;
            // Entities such as SESSION or NOTE land here.
            default:
                r = mDefaultFeatures;
                break;
        }
        return r;
    }

    public MyEventFeatures getMyEventFeatures() {
        return mMyEventFeatures;
    }

    public NetworkingFeatures getNetworkingFeatures() {
        return mNetworkingFeatures;
    }

    public GmListModifier getPoiFeatures() {
        return mPoiFeatures;
    }

    public GmListModifier getProductFeatures() {
        return mProductFeatures;
    }

    public GmListModifier getSpeakerFeatures() {
        return mSpeakerFeatures;
    }
}

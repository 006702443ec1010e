/*
 * Parses the artwork and design sections of the configuration JSON and serves
 * screen-density-specific image URLs and colour settings. Each asset kind gets a five-slot array
 * that populateAssetArray fills from the Url-suffixed density keys, and every non-empty URL is
 * also collected in one shared set. The getters then either pick one slot from density, screen
 * shape and smallest dimension, or call getFirstValueFromAssetArray for the highest-resolution URL
 * present. All state is fixed by the constructor, and the colour configs and icon set name come
 * only from the design object.
 */
package com.ixnelio.android.db.config;

import android.content.Context;

import com.allerio.android.R;
import com.ixnelio.android.db.config.misc.ColourConfig;
import com.ixnelio.android.utils.string.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class ArtworkConfig extends BaseConfig {

    /**
     * Array size for each asset kind; populateAssetArray writes only slots 1 to 4, so slot 0 stays
     * null and getFirstValueFromAssetArray passes over it.
     */
    private static final int NUMBER_OF_BUCKETS = 5;
    /**
     * Slot indices into the asset arrays; getFirstValueFromAssetArray prefers the highest index,
     * so XHDPI (4) wins over LHDPI (3), HDPI (2) and MDPI (1).
     */
    private static final int RES_MDPI = 1;
    private static final int RES_HDPI = 2;
    private static final int RES_LHDPI = 3;
    private static final int RES_XHDPI = 4;
    /**
     * At or above this smallest screen dimension, the dashboard background getters take the XHDPI
     * branch whatever the density; the loading screen getter does not use it.
     */
    private static final int DIMENSION_OVER_WHICH_FORCE_XHDPI = 720;

    /** Stores asset URLs in common search buckets. */
    private final String[] mDashBackgroundUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mDashBackgroundUpperUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mDashBackgroundLowerUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mNavBarLogoUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mLoadingScreenUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mDefaultNewsThumbnailUrlArray = new String [NUMBER_OF_BUCKETS];
    private final String[] mAppIconUrlArray = new String [NUMBER_OF_BUCKETS];

    /** Stores a URL set with references to all the artwork URLS. */
    private final Set<String> mAllAssetUrls = new HashSet<String>();

    /**
     * Set by the constructor only for a section that exists and holds at least one density object;
     * stays false when the section or the whole artwork object is missing.
     */
    private boolean mHasNavBarLogoArtwork = false;
    private boolean mHasAppIconArtwork = false;
    private boolean mHasDashboardBackgroundArtwork = false;
    private boolean mHasDashboardBackgroundUpperArtwork = false;
    private boolean mHasDashboardBackgroundLowerArtwork = false;

    public static final String KEY_ANDROID_ASSET_MDPI = "androidMDPI";
    public static final String KEY_ANDROID_ASSET_HDPI = "androidHDPI";
    public static final String KEY_ANDROID_ASSET_XHDPI = "androidXHDPI";
    public static final String KEY_ANDROID_ASSET_LHDPI = "androidLHDPI";

    /**
     * Keys for the URL strings that populateAssetArray reads, e.g. androidXHDPIUrl; the keys
     * without the suffix are only tested for a nested object when the has-artwork flags are set.
     */
    public static final String KEY_ANDROID_ASSET_MDPI_URL = KEY_ANDROID_ASSET_MDPI + "Url";
    public static final String KEY_ANDROID_ASSET_HDPI_URL = KEY_ANDROID_ASSET_HDPI + "Url";
    public static final String KEY_ANDROID_ASSET_XHDPI_URL = KEY_ANDROID_ASSET_XHDPI + "Url";
    public static final String KEY_ANDROID_ASSET_LHDPI_URL = KEY_ANDROID_ASSET_LHDPI + "Url";

    /**
     * Stay null when the JSON has no design object.
     */
    private ColourConfig mNavBarColourConfig;
    private ColourConfig mBackgroundColourConfig;

    private String mPrimaryIconSet;


    /**
     * Reads the artwork object section by section, and a missing section leaves its array all
     * null. The dashboard backgrounds, app icon and nav bar logo also set their has-artwork flag.
     * The flag is true when at least one of the four density keys holds a JSON object, while the
     * URLs themselves come from the Url-suffixed string keys.
     */
    public ArtworkConfig(JSONObject jsonObject) {
        super(GenieWidget.NONE, jsonObject);

        JSONObject parent = jsonObject.optJSONObject("artwork");
        if (parent != null) {
            JSONObject temp = parent.optJSONObject("loadingScreen");
            if (temp != null) {
                populateAssetArray(mLoadingScreenUrlArray, temp);
            }

            temp = parent.optJSONObject("dashboardBackground");
            if (temp != null) {
                JSONObject m = temp.optJSONObject(KEY_ANDROID_ASSET_MDPI);
                JSONObject h = temp.optJSONObject(KEY_ANDROID_ASSET_HDPI);
                JSONObject lh = temp.optJSONObject(KEY_ANDROID_ASSET_LHDPI);
                JSONObject xh = temp.optJSONObject(KEY_ANDROID_ASSET_XHDPI);

                // The flag is decided apart from the URLs: e.g. a section with only androidHDPIUrl
                // strings and no androidHDPI object gets false but still fills its array.
                if ((m == null) && (h == null) && (lh == null) && (xh == null)) {
                    mHasDashboardBackgroundArtwork = false;
                } else {
                    mHasDashboardBackgroundArtwork = true;
                }

                populateAssetArray(mDashBackgroundUrlArray, temp);
            }

            temp = parent.optJSONObject("dashboardBackgroundUpper");
            if (temp != null) {
                JSONObject m = temp.optJSONObject(KEY_ANDROID_ASSET_MDPI);
                JSONObject h = temp.optJSONObject(KEY_ANDROID_ASSET_HDPI);
                JSONObject lh = temp.optJSONObject(KEY_ANDROID_ASSET_LHDPI);
                JSONObject xh = temp.optJSONObject(KEY_ANDROID_ASSET_XHDPI);

                if ((m == null) && (h == null) && (lh == null) && (xh == null)) {
                    mHasDashboardBackgroundUpperArtwork = false;
                } else {
                    mHasDashboardBackgroundUpperArtwork = true;
                }

                populateAssetArray(mDashBackgroundUpperUrlArray, temp);
            }

            temp = parent.optJSONObject("dashboardBackgroundLower");
            if (temp != null) {
                JSONObject m = temp.optJSONObject(KEY_ANDROID_ASSET_MDPI);
                JSONObject h = temp.optJSONObject(KEY_ANDROID_ASSET_HDPI);
                JSONObject lh = temp.optJSONObject(KEY_ANDROID_ASSET_LHDPI);
                JSONObject xh = temp.optJSONObject(KEY_ANDROID_ASSET_XHDPI);

                if ((m == null) && (h == null) && (lh == null) && (xh == null)) {
                    mHasDashboardBackgroundLowerArtwork = false;
                } else {
                    mHasDashboardBackgroundLowerArtwork = true;
                }

                populateAssetArray(mDashBackgroundLowerUrlArray, temp);
            }

            temp = parent.optJSONObject("appIcon");
            if (temp != null) {

                JSONObject m = temp.optJSONObject(KEY_ANDROID_ASSET_MDPI);
                JSONObject h = temp.optJSONObject(KEY_ANDROID_ASSET_HDPI);
                JSONObject lh = temp.optJSONObject(KEY_ANDROID_ASSET_LHDPI);
                JSONObject xh = temp.optJSONObject(KEY_ANDROID_ASSET_XHDPI);

                if ((m == null) && (h == null) && (lh == null) && (xh == null)) {
                    mHasAppIconArtwork = false;
                } else {
                    mHasAppIconArtwork = true;
                }

                populateAssetArray(mAppIconUrlArray, temp);
            }

            temp = parent.optJSONObject("navBarLogo");
            if (temp != null) {

                JSONObject m = temp.optJSONObject(KEY_ANDROID_ASSET_MDPI);
                JSONObject h = temp.optJSONObject(KEY_ANDROID_ASSET_HDPI);
                JSONObject lh = temp.optJSONObject(KEY_ANDROID_ASSET_LHDPI);
                JSONObject xh = temp.optJSONObject(KEY_ANDROID_ASSET_XHDPI);

                if ((m == null) && (h == null) && (lh == null) && (xh == null)) {
                    mHasNavBarLogoArtwork = false;
                } else {
                    mHasNavBarLogoArtwork = true;
                }

                populateAssetArray(mNavBarLogoUrlArray, temp);
            }

            temp = parent.optJSONObject("defaultNewsThumbnail");
            if (temp != null) {
                populateAssetArray(mDefaultNewsThumbnailUrlArray, temp);
            }
        }

        // With no design object, both colour configs and mPrimaryIconSet stay null; with a design
        // object that lacks a colour entry, ColourConfig is built from null.
        parent = jsonObject.optJSONObject("design");
        if (parent != null) {
            mNavBarColourConfig = new ColourConfig(parent.optJSONObject("navBarColour"));
            mBackgroundColourConfig = new ColourConfig(parent.optJSONObject("backgroundColour"));
            mPrimaryIconSet = optString(parent, "primaryIconSet");
        }
    }

    /**
     * Adds each entry that StringUtils.has accepts to the shared set, which leaves out null slots
     * such as slot 0; as the set is a HashSet, a URL shared by several assets is stored once.
     */
    private void addAssetUrlArrayToSet(String[] array) {
        for (String url : array) {
            if (StringUtils.has(url)) {
                mAllAssetUrls.add(url);
            }
        }
    }

    /**
     * Both arguments are ignored. Returns null unless the constructor found a density object under
     * appIcon, otherwise the highest-resolution non-empty URL, which is null when no Url strings
     * were given.
     */
    public String getAppIcon(float density, boolean isLong) {
        return !mHasAppIconArtwork
            ? null
            : getFirstValueFromAssetArray(mAppIconUrlArray);
    }

    /**
     * Read-only view over the live set holding every URL gathered during construction; callers
     * cannot add or remove entries.
     */
    public Set<String> getArtworkUrlSet() {
        return Collections.unmodifiableSet(mAllAssetUrls);
    }

    public ColourConfig getBackgroundColour() {
        return mBackgroundColourConfig;
    }

    /**
     * Chooses one slot with no fallback to the others, so the result can be null or empty. Density
     * above 1.5, or a smallest dimension of at least 720, takes XHDPI when that URL is present,
     * else HDPI for normal screens and LHDPI for long ones. Density above 1.0 up to 1.5 takes
     * LHDPI when long and HDPI otherwise, and anything lower takes MDPI. Example: density 1.0,
     * isLong true, smallestDimension 800 and no XHDPI URL gives the LHDPI URL.
     */
    public String getDashboardBackgroundUrl(float density, boolean isLong, long smallestDimension) {

        // The LHDPI default is what the first branch keeps for a long screen without an XHDPI URL.
        int res = RES_LHDPI;
        if (density > 1.5 || smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI){
            if (StringUtils.has(mDashBackgroundUrlArray[RES_XHDPI])) {
                res = RES_XHDPI;
            } else if (!isLong) {
                res = RES_HDPI;
            }
        } else if (density > 1.0){
            if (isLong) {
                res = RES_LHDPI;
            } else {
                res = RES_HDPI;
            }
        } else {
            res = RES_MDPI;
        }
        return mDashBackgroundUrlArray[res];
    }

    /**
     * Unlike getDashboardBackgroundUrl, there is no LHDPI choice and no presence check, and isLong
     * is ignored: e.g. density 2.0 returns the XHDPI slot even when it is null.
     */
    public String getDashboardLowerBackgroundUrl(float density, boolean isLong, long smallestDimension) {

        int res;
        if (density > 1.5 || smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI){
            res = RES_XHDPI;
        } else if (density > 1.0){
            res = RES_HDPI;
        } else {
            res = RES_MDPI;
        }
        return mDashBackgroundLowerUrlArray[res];
   }

    /**
     * Same slot choice as getDashboardLowerBackgroundUrl, applied to the upper background array.
     */
    public String getDashboardUpperBackgroundUrl(float density, boolean isLong, long smallestDimension) {

        int res;
        if (density > 1.5 || smallestDimension >= DIMENSION_OVER_WHICH_FORCE_XHDPI){
            res = RES_XHDPI;
        } else if (density > 1.0){
            res = RES_HDPI;
        } else {
            res = RES_MDPI;
        }
        return mDashBackgroundUpperUrlArray[res];
  }

    /**
     * Delegates to getPrimaryIconSetColour, so it needs the background colour config that the
     * design object supplies.
     */
    public int getDashboardWidgetFontColour(Context context, String appName) {
        return getPrimaryIconSetColour(context, appName);
    }


    /**
     * isHDPI is ignored; returns the highest-resolution non-empty thumbnail URL, or null if there
     * is none.
     */
    public String getDefaultNewsThumbnailUrl(boolean isHDPI) {
        return getFirstValueFromAssetArray(mDefaultNewsThumbnailUrlArray);
    }

    /**
     * Same slot rules as getDashboardBackgroundUrl, but driven by density alone: e.g. density 2.0
     * on a long screen without an XHDPI URL yields the LHDPI URL, with no further fallback.
     */
    public String getLoadingScreenUrl(float density, boolean isLong) {
        int res = RES_LHDPI;
        if (density > 1.5) {
            if (StringUtils.has(mLoadingScreenUrlArray[RES_XHDPI])) {
                res = RES_XHDPI;
            } else if (!isLong) {
                res = RES_HDPI;
            }
        } else if (density > 1.0){
            if (isLong) {
                res = RES_LHDPI;
            } else {
                res = RES_HDPI;
            }
        } else {
            res = RES_MDPI;
        }
        return mLoadingScreenUrlArray[res];
    }

    public ColourConfig getNavBarColour() {
        return mNavBarColourConfig;
    }

    /**
     * density is ignored; returns the highest-resolution non-empty logo URL, or null.
     */
    public String getNavBarLogoUrl(float density) {
        return getFirstValueFromAssetArray(mNavBarLogoUrlArray);
    }

    public String getPrimaryIconSet() {
        return mPrimaryIconSet;
    }

    /**
     * Resolves the widget font colour.
     *
     * @return white if the background uses white text, otherwise the font colour of the given icon set.
     */
    private int getPrimaryIconSetColour(Context context, String appName) {
        int colour;
        // Requires the design object to have been present, since getBackgroundColour() returns
        // null otherwise.
        if (getBackgroundColour().isWhiteText()) {
            colour = context.getResources().getColor(R.color.icon_set_white);
        } else {
            // IconManager maps the app name to a colour resource id and is given icon_set_white as
            // its second argument.
            int id = IconManager.getFontColourColourId(appName, R.color.icon_set_white);
            colour = context.getResources().getColor(id);
        }
        return colour;
    }

    public boolean hasAppIconArtwork() {
        return mHasAppIconArtwork;
    }

    public boolean hasDashboardBackgroundArtwork() {
        return mHasDashboardBackgroundArtwork;
    }

    public boolean hasDashboardBackgroundLowerArtwork() {
        return mHasDashboardBackgroundLowerArtwork;
    }

    public boolean hasDashboardBackgroundUpperArtwork() {
        return mHasDashboardBackgroundUpperArtwork;
    }

    public boolean hasNavBarLogoArtwork() {
        return mHasNavBarLogoArtwork;
    }

    /**
     * Overwrites the four density slots from the Url-suffixed string keys through optString, then
     * records the non-empty ones in the shared set. Calling it again for the same array replaces
     * the slots but leaves the earlier URLs in the set.
     */
    private void populateAssetArray(String[] array, JSONObject object) {
        array[RES_XHDPI] = optString(object, KEY_ANDROID_ASSET_XHDPI_URL);
        array[RES_HDPI] = optString(object, KEY_ANDROID_ASSET_HDPI_URL);
        array[RES_LHDPI] = optString(object, KEY_ANDROID_ASSET_LHDPI_URL);
        array[RES_MDPI] = optString(object, KEY_ANDROID_ASSET_MDPI_URL);
        addAssetUrlArrayToSet(array);
    }

    /** Pick up array in reverse order (xhdpi is highest). */
    private static String getFirstValueFromAssetArray(String[] array) {
        String result = null;
        // Walks slots 4 down to 0 and stops at the first non-empty string: e.g. {null, m, h, "",
        // null} returns h, because XHDPI is null and LHDPI is empty.
        for (int i = NUMBER_OF_BUCKETS - 1; i >= 0; i--) {
            String s = array[i];
            if ((s != null) && (s.length() > 0)) {
                result = s;
                break;
            }
        }
        return result;
    }
}

/*
 * Lists the entity kinds as enum constants, each pairing an entity name string with an int of
 * modifier bits. The is... methods test single bits of that int through BitmaskUtils.isFlagSet.
 * fromString and the two fromArray methods map names or objects back to constants. fromString
 * matches against toString(), which returns the same string as getEntityName. An unknown name
 * yields null and a logged warning, not an exception.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.utils.BitmaskUtils;
import com.ixnelio.common.utils.Log;

import java.io.Serializable;

public enum GenieEntity implements Serializable, GenieEntityValues {

    /**
     * A modifier of 0 sets none of the five bits listed in the constructor legend.
     */
    AGENDAITEM("agendaitems", 0),
    FAV_DOWNLOADABLE("favouritedownloadables", 0),
    FAV_EXHIBITOR("favouriteexhibitors", 0),
    FAV_POI("favouritepoi", 0),
    FAV_PRODUCT("favouriteproducts", 0),
    FAV_SPEAKER("favouritespeakers", 0),
    FAV_VISITOR("favouritevisitors", 0),
    NOTE("notes", 0),

    ADBANNER("adbanners", 8),
    ADCAMPAIGN("adcampaigns", 8),
    ACTIVITYSTREAMPOST("activitystreamposts", 8),
    MAP("maps", 8),
    LOCATION("locations", 8),
    MAPFACILITY("mapfacilities", 8),
    MAPZONE("mapzones", 8),
    APP("apps", 0),
    /**
     * 17 is 16 + 1, meaning live syncable and permissions in the legend, without versioned bit 8.
     */
    APPREF("apprefs", 17),
    ARTICLE("articles", 16),
    ARTICLE_GROUP("articlegroups", 16),
    /**
     * 14 is 8 + 4 + 2, meaning versioned, notable and favouritable. SESSION's 15 adds permissions
     * bit 1, and VISITOR's 6 is 4 + 2 without versioning.
     */
    PRODUCT("products", 14),
    POI("poi", 14),
    EXHIBITOR("exhibitors", 14),
    EXHIBITOR_TYPE("exhibitortypes", 8),
    EVENTDAY("eventdays", 8),
    MEETING("meetings", 0),
    SESSION("sessions", 15),
    SESSION_CATEGORY("sessioncategories", 8),
    SUBSESSION("subsessions", 14),
    TRACK("tracks", 8),
    GAME("games", 8),
    PLAYERGAME("playergames", 8),
    TROPHY("trophies", 8),

    DATAVERSION("dataversions", 16),
    DOWNLOADABLE("downloadables", 15),
    INFOPAGE("infopages", 8),
    MESSAGE("messages", 16),
    PERMISSIONGROUP("permissiongroups", 8),
    SPEAKER("speakers", 14),
    TAG("tags", 8),
    TAGSV2("tagsv2", 8),
    VISITOR("visitors", 6),
    VISITORGROUP("visitorgroups", 0),
    INAPPACTION("inappactions", 8),
    HOTSPOTS("hotspots", 8),
    QRCODE_CUSTOM("qrcodes_custom", 0);

    private final String mStringValue;
    private final int mModifiers;

    // Modifier bits: 1 permissions, 2 favouritable, 4 notable, 8 versioned, 16 live syncable
    GenieEntity(String name, int modifiers) {
        this.mStringValue = name;
        this.mModifiers = modifiers;
    }

    public String getEntityName() {
        return mStringValue;
    }

    public boolean isFavouritable() {
        return BitmaskUtils.isFlagSet(mModifiers, 2);
    }

    public boolean isNotable() {
        return BitmaskUtils.isFlagSet(mModifiers, 4);
    }

    public boolean isPermissionsEnabled() {
        return BitmaskUtils.isFlagSet(mModifiers, 1);
    }

    public boolean isVersioned() {
        return BitmaskUtils.isFlagSet(mModifiers, 8);
    }

    public boolean isLiveSyncable() {
        return BitmaskUtils.isFlagSet(mModifiers, 16);
    }

    @Override
    @Deprecated
    public String toString() {
        return mStringValue;
    }

    /**
     * Casts each element in order, so the result has the same length as the input. A null element
     * stays null, while any element that is not a GenieEntity throws ClassCastException. A null
     * array returns null.
     */
    public static GenieEntity[] fromArray(Object[] objectArray) {
        GenieEntity[] result;
        if (objectArray == null) {
            result = null;
        } else {
            result = new GenieEntity[objectArray.length];
            int i = 0;
            for (Object obj : objectArray) {
                result[i] = (GenieEntity) obj;
                i++;
            }
        }
        return result;
    }

    /**
     * Each name goes through fromString, so an unknown or null name leaves a null slot in a
     * same-length array and logs one warning per miss.
     */
    public static GenieEntity[] fromArray(String[] stringArray) {
        GenieEntity[] result;
        if (stringArray == null) {
            result = null;
        } else {
            result = new GenieEntity[stringArray.length];
            int i = 0;
            for (String s : stringArray) {
                result[i] = fromString(s);
                i++;
            }
        }
        return result;
    }

    /**
     * Scans values() linearly and compares each constant's toString(). For example, "poi" returns
     * POI, but "POI" matches nothing because equals is case-sensitive, so the loop ends and the
     * method logs the warning and returns null.
     */
    public static GenieEntity fromString(String entityName) {
        if (entityName != null) {
            for (GenieEntity e : GenieEntity.values()) {
                if (entityName.equals(e.toString())) {
                    return e;
                }
            }
        }
        Log.warn("^ ENTITY: No GenieEntity called \'" + entityName + "\' found");
        return null;
    }
}

package com.ixnelio.android.db.config;

/**
 * The widgets an event config can hold. Each constant carries its config key, which is the name
 * of its section under "widgets" and the "type" of a widget link. toString returns that key, so
 * MY_AGENDA prints as "myAgenda".
 */
public enum GenieWidget {
    NONE("none"),
    DASHBOARD("dashboard"),
    SCHEDULE("schedule"),
    SPEAKERS("speakers"),
    EXHIBITORS("exhibitors"),
    PRODUCTS("products"),
    POI("poi"),
    ACTIVITYSTREAM("activityStream"),
    FIND_PEOPLE("findPeople"),
    MY_AGENDA("myAgenda"),
    MY_DOWNLOADS("myDownloads"),
    MY_EVENT("myEvent"),
    MY_EXHIBITORS("myExhibitors"),
    MY_INBOX("myInbox"),
    MY_NOTES("myNotes"),
    MY_POI("myPoi"),
    MY_PRODUCTS("myProducts"),
    MY_QRCODES("myQrCodes"),
    MY_SPEAKERS("mySpeakers"),
    MY_VISITORS("myVisitors"),
    YOUTUBE("youTube"),
    MAPPING("mapping");

    private final String mKey;

    GenieWidget(String key) {
        mKey = key;
    }

    @Override
    public String toString() {
        return mKey;
    }

    /**
     * Exact match on the config key. A null or unknown key gives NONE.
     */
    public static GenieWidget fromString(String key) {
        for (GenieWidget w : values()) {
            if (w.mKey.equals(key)) {
                return w;
            }
        }
        return NONE;
    }
}

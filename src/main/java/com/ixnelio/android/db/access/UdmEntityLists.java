package com.ixnelio.android.db.access;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists of the entity names handled as user data.
 */
public final class UdmEntityLists {

    private static final Set<String> UDM_SYNCABLE = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "agendaitems", "notes", "meetings", "messages",
            "favouriteexhibitors", "favouritespeakers", "favouriteproducts",
            "favouritedownloadables", "favouritepoi", "favouritevisitors")));

    /**
     * Table names of the favouritable entities, plus the pseudo entity "adhocagendaitems"
     * (user made agenda items).
     */
    private static final String[] FAVOURITABLE = {
            "exhibitors", "visitors", "products", "poi", "downloadables",
            "sessions", "subsessions", "speakers", "adhocagendaitems"};

    private UdmEntityLists() {
    }

    public static Set<String> getUdmSyncableEntities() {
        return UDM_SYNCABLE;
    }

    public static String[] getFavouritableEntities() {
        return FAVOURITABLE.clone();
    }
}

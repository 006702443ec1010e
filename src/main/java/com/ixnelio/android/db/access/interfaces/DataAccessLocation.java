package com.ixnelio.android.db.access.interfaces;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Accessors of entities that can be placed at a location.
 */
public interface DataAccessLocation {

    EasyCursor getByLocation(String locationName);

    /**
     * @param limit zero or less means no limit
     */
    EasyCursor searchForLocation(String searchText, int limit);
}

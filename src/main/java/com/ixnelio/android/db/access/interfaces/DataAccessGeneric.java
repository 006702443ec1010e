/*
 * Read access to one entity type: every row, or one row by id.
 */
package com.ixnelio.android.db.access.interfaces;

import uk.co.alt236.easycursor.EasyCursor;

public interface DataAccessGeneric {

    EasyCursor getAll();

    EasyCursor getById(long id);

    EasyCursor getById(String id);
}

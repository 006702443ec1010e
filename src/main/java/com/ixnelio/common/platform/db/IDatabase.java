package com.ixnelio.common.platform.db;

import com.ixnelio.common.db.entityfactory.GenieContentValues;

/**
 * Platform neutral database used by the common code (entity factory, data initialisation).
 */
public interface IDatabase {

    long delete(String table, String whereClause, String[] whereArgs);

    long replace(String table, String nullColumnHack, GenieContentValues values);

    long insert(String table, String nullColumnHack, GenieContentValues values);
}

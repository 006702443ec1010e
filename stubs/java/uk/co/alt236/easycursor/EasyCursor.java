// Small replacement for the EasyCursor library (uk.co.alt236.easycursor), with only the members this app calls.
package uk.co.alt236.easycursor;

import android.database.Cursor;

/**
 * A Cursor with getters by column name. The get* methods throw IllegalArgumentException for a
 * missing column; the opt* methods return the default (null, 0, false) instead.
 */
public interface EasyCursor extends Cursor {

    String getString(String columnName);

    long getLong(String columnName);

    int getInt(String columnName);

    boolean getBoolean(String columnName);

    String optString(String columnName);

    long optLong(String columnName);

    boolean optBoolean(String columnName);

    Integer optIntAsWrapperType(String columnName);
}

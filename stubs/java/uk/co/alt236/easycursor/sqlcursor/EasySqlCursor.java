// Small replacement for the EasyCursor library (uk.co.alt236.easycursor), with only the members this app calls.
package uk.co.alt236.easycursor.sqlcursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Wraps any Cursor and adds the by-name getters of EasyCursor.
 */
public class EasySqlCursor extends CursorWrapper implements EasyCursor {

    public EasySqlCursor(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getString(final String columnName) {
        return getString(getColumnIndexOrThrow(columnName));
    }

    @Override
    public long getLong(final String columnName) {
        return getLong(getColumnIndexOrThrow(columnName));
    }

    @Override
    public int getInt(final String columnName) {
        return getInt(getColumnIndexOrThrow(columnName));
    }

    @Override
    public boolean getBoolean(final String columnName) {
        return getInt(getColumnIndexOrThrow(columnName)) == 1;
    }

    @Override
    public String optString(final String columnName) {
        final int index = getColumnIndex(columnName);
        return (index < 0 || isNull(index)) ? null : getString(index);
    }

    @Override
    public long optLong(final String columnName) {
        final int index = getColumnIndex(columnName);
        return (index < 0 || isNull(index)) ? 0L : getLong(index);
    }

    @Override
    public boolean optBoolean(final String columnName) {
        final int index = getColumnIndex(columnName);
        return index >= 0 && !isNull(index) && getInt(index) == 1;
    }

    @Override
    public Integer optIntAsWrapperType(final String columnName) {
        final int index = getColumnIndex(columnName);
        return (index < 0 || isNull(index)) ? null : Integer.valueOf(getInt(index));
    }
}

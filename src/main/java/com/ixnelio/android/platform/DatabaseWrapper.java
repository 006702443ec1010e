/*
 * Adapts the shared IDatabase interface to an Android SQLiteDatabase by passing delete, replace
 * and insert straight through, converting each GenieContentValues into ContentValues first.
 */
package com.ixnelio.android.platform;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.common.db.entityfactory.GenieContentValues;
import com.ixnelio.common.platform.db.IDatabase;

import java.util.Map;

/**
 * IDatabase over an Android SQLiteDatabase. The wrapped database may be null as long as nothing
 * is written through the wrapper.
 */
public class DatabaseWrapper implements IDatabase {

	private final SQLiteDatabase mDb;

	public DatabaseWrapper(final SQLiteDatabase db) {
		mDb = db;
	}

	@Override
	public long delete(final String table, final String whereClause, final String[] whereArgs) {
		// SQLite's int count of deleted rows is widened to long.
		return mDb.delete(table, whereClause, whereArgs);
	}

	@Override
	public long replace(final String table, final String nullColumnHack, final GenieContentValues values) {
		// Android's replace and insert return the new row id, or -1 on error.
		return mDb.replace(table, nullColumnHack, toContentValues(values));
	}

	@Override
	public long insert(final String table, final String nullColumnHack, final GenieContentValues values) {
		return mDb.insert(table, nullColumnHack, toContentValues(values));
	}

	private static ContentValues toContentValues(final GenieContentValues values) {
		final ContentValues cv = new ContentValues();
		for (final Map.Entry<String, GenieContentValues.Entry> e : values.valueSet()) {
			final String key = e.getKey();
			final GenieContentValues.Entry entry = e.getValue();
			// A missing entry and a null value both become SQL NULL, so the switch below never
			// casts null.
			if (entry == null || entry.value == null) {
				cv.putNull(key);
				continue;
			}
			final Object v = entry.value;
			// Each cast must match the entry's declared type or it throws ClassCastException;
			// types not listed are stored as their toString() text.
			switch (entry.type) {
				case EntryTypeString: cv.put(key, (String) v); break;
				case EntryTypeLong: cv.put(key, (Long) v); break;
				case EntryTypeInt: cv.put(key, (Integer) v); break;
				case EntryTypeShort: cv.put(key, (Short) v); break;
				case EntryTypeByte: cv.put(key, (Byte) v); break;
				case EntryTypeDouble: cv.put(key, (Double) v); break;
				case EntryTypeFloat: cv.put(key, (Float) v); break;
				case EntryTypeBoolean: cv.put(key, (Boolean) v); break;
				case EntryTypeByteArray: cv.put(key, (byte[]) v); break;
				default: cv.put(key, v.toString()); break;
			}
		}
		return cv;
	}
}

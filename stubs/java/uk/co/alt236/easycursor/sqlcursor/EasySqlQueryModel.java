// Small replacement for the EasyCursor library (uk.co.alt236.easycursor), with only the members this app calls.
package uk.co.alt236.easycursor.sqlcursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * A stored query, either raw SQL or the parts of a SQLiteQueryBuilder query. execute() returns
 * the rows as an EasyCursor already moved to its first row.
 */
public class EasySqlQueryModel {
    private final String mRawSql;
    private final boolean mDistinct;
    private final String mTables;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mGroupBy;
    private final String mHaving;
    private final String mSortOrder;
    private final String mLimit;

    public EasySqlQueryModel(final String rawSql, final String[] selectionArgs) {
        this(rawSql, false, null, null, null, selectionArgs, null, null, null, null);
    }

    public EasySqlQueryModel(final boolean distinct, final String tables, final String[] projection,
                             final String selection, final String[] selectionArgs, final String groupBy,
                             final String having, final String sortOrder, final String limit) {
        this(null, distinct, tables, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    private EasySqlQueryModel(final String rawSql, final boolean distinct, final String tables,
                              final String[] projection, final String selection, final String[] selectionArgs,
                              final String groupBy, final String having, final String sortOrder,
                              final String limit) {
        mRawSql = rawSql;
        mDistinct = distinct;
        mTables = tables;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mSortOrder = sortOrder;
        mLimit = limit;
    }

    public EasyCursor execute(final SQLiteDatabase db) {
        final Cursor cursor;
        if (mRawSql != null) {
            cursor = db.rawQuery(mRawSql, mSelectionArgs);
        } else {
            final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setDistinct(mDistinct);
            builder.setTables(mTables);
            cursor = builder.query(db, mProjection, mSelection, mSelectionArgs, mGroupBy, mHaving, mSortOrder, mLimit);
        }
        final EasySqlCursor result = new EasySqlCursor(cursor);
        result.moveToFirst();
        return result;
    }

    /**
     * Builds a model for a complete SQL statement.
     */
    public static class RawQueryBuilder {
        private String mSql;
        private String[] mArgs;

        public RawQueryBuilder() {
        }

        public RawQueryBuilder setRawSql(final String sql) {
            mSql = sql;
            return this;
        }

        /** The comment is a label for the caller's reading only; the model keeps nothing of it. */
        public RawQueryBuilder setModelComment(final String comment) {
            return this;
        }

        public RawQueryBuilder setSelectionArgs(final String[] args) {
            mArgs = args;
            return this;
        }

        public EasySqlQueryModel build() {
            return new EasySqlQueryModel(mSql, mArgs);
        }
    }
}

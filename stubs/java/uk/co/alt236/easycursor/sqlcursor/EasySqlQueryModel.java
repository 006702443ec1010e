// Small replacement for the EasyCursor library (uk.co.alt236.easycursor), with only the members this app calls.
package uk.co.alt236.easycursor.sqlcursor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Arrays;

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
    private final String mComment;

    public EasySqlQueryModel(final String rawSql, final String[] selectionArgs, final String comment) {
        this(rawSql, false, null, null, null, selectionArgs, null, null, null, null, comment);
    }

    public EasySqlQueryModel(final boolean distinct, final String tables, final String[] projection,
                             final String selection, final String[] selectionArgs, final String groupBy,
                             final String having, final String sortOrder, final String limit) {
        this(null, distinct, tables, projection, selection, selectionArgs, groupBy, having, sortOrder, limit, null);
    }

    private EasySqlQueryModel(final String rawSql, final boolean distinct, final String tables,
                              final String[] projection, final String selection, final String[] selectionArgs,
                              final String groupBy, final String having, final String sortOrder,
                              final String limit, final String comment) {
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
        mComment = comment;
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

    @Override
    public String toString() {
        if (mRawSql != null) {
            return "EasySqlQueryModel[raw sql=" + mRawSql + ", args=" + Arrays.toString(mSelectionArgs)
                    + ", comment=" + mComment + "]";
        }
        return "EasySqlQueryModel[" + SQLiteQueryBuilder.buildQueryString(mDistinct, mTables, mProjection,
                mSelection, mGroupBy, mHaving, mSortOrder, mLimit) + ", args=" + Arrays.toString(mSelectionArgs) + "]";
    }

    /**
     * Builds a model for a complete SQL statement.
     */
    public static class RawQueryBuilder {
        private String mSql;
        private String mComment;
        private String[] mArgs;

        public RawQueryBuilder() {
        }

        public RawQueryBuilder setRawSql(final String sql) {
            mSql = sql;
            return this;
        }

        public RawQueryBuilder setModelComment(final String comment) {
            mComment = comment;
            return this;
        }

        public RawQueryBuilder setSelectionArgs(final String[] args) {
            mArgs = args;
            return this;
        }

        public EasySqlQueryModel build() {
            return new EasySqlQueryModel(mSql, mArgs, mComment);
        }
    }
}

// Small replacement for the EasyCursor library (uk.co.alt236.easycursor), with only the members this app calls.
package uk.co.alt236.easycursor.sqlcursor.querybuilders;

import uk.co.alt236.easycursor.sqlcursor.EasySqlQueryModel;

/**
 * Collects the parts of a query in SQLiteQueryBuilder.query order, or a raw SQL statement (which
 * wins over the managed parts). build() may be called more than once.
 */
public class EasyCompatSqlModelBuilder {
    private boolean mDistinct;
    private String mTables;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mSortOrder;
    private String mLimit;
    private String mRawSql;

    public EasyCompatSqlModelBuilder() {
    }

    public void setDistinct(final boolean distinct) {
        mDistinct = distinct;
    }

    public void setTables(final String tables) {
        mTables = tables;
    }

    public void setQueryParams(final String[] projection, final String selection, final String[] selectionArgs,
                               final String groupBy, final String having, final String sortOrder) {
        setQueryParams(projection, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public void setQueryParams(final String[] projection, final String selection, final String[] selectionArgs,
                               final String groupBy, final String having, final String sortOrder,
                               final String limit) {
        mRawSql = null;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mSortOrder = sortOrder;
        mLimit = limit;
    }

    public void setQueryParams(final String rawSql, final String[] selectionArgs) {
        mRawSql = rawSql;
        mSelectionArgs = selectionArgs;
    }

    public EasySqlQueryModel build() {
        if (mRawSql != null) {
            return new EasySqlQueryModel(mRawSql, mSelectionArgs);
        }
        return new EasySqlQueryModel(mDistinct, mTables, mProjection, mSelection, mSelectionArgs,
                mGroupBy, mHaving, mSortOrder, mLimit);
    }
}

/*
 * Collects the pieces of one SELECT through the add and set methods, and build turns them into an
 * EasySqlQueryModel without changing that state, so build can be called more than once. Tables and
 * where clauses are appended as text in call order, so the order of the addTable, addLeftJoin and
 * addWhere calls is their order in the SQL. Where arguments are kept in the same order, matching
 * the ? placeholders from left to right.
 */
package com.ixnelio.android.db.access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.alt236.easycursor.sqlcursor.EasySqlQueryModel;

/**
 * A small SELECT builder: columns, a main table with left joins, AND/OR linked where clauses with
 * their arguments (bound in call order), order by, distinct and limit. When no column is aliased
 * _id, "<main alias>.id AS _id" is added for CursorAdapters.
 */
public class GenieQueryBuilder {

    public enum WhereLink { AND, OR }

    private final List<String> mColumns = new ArrayList<String>();
    /**
     * FROM text: the first table goes in with no leading separator, and each later addTable adds a
     * comma join.
     */
    private final StringBuilder mTables = new StringBuilder();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();
    private final List<String> mOrderBy = new ArrayList<String>();
    /**
     * Alias of the first table added; later addTable calls leave it unchanged, and build uses it
     * for the implicit _id column.
     */
    private String mMainAlias;
    private boolean mDistinct;
    /**
     * Null until setLimit is called, in which case no LIMIT is passed.
     */
    private Integer mLimit;

    public GenieQueryBuilder() {
    }

    public void addColumn(final String tableAlias, final String column, final String alias) {
        mColumns.add(tableAlias + "." + column + " AS " + alias);
    }

    public void addColumn(final String column) {
        mColumns.add(column);
    }

    public void addColumn(final String expression, final String alias) {
        mColumns.add(expression + " AS " + alias);
    }

    public void addTable(final String table, final String alias) {
        if (mTables.length() > 0) {
            mTables.append(", ");
        }
        mTables.append(table).append(' ').append(alias);
        if (mMainAlias == null) {
            mMainAlias = alias;
        }
    }

    /**
     * Appended with no separator, so it joins onto whatever table text came before it.
     */
    public void addLeftJoin(final String table, final String alias, final String onClause) {
        mTables.append(" LEFT OUTER JOIN ").append(table).append(' ').append(alias).append(" ON ").append(onClause);
    }

    public void addWhere(final String clause, final String... args) {
        addWhere(WhereLink.AND, clause, args);
    }

    public void addWhere(final WhereLink link, final String clause, final String... args) {
        if (mWhere.length() > 0) {
            mWhere.append(link == WhereLink.OR ? " OR " : " AND ");
        }
        // Each clause is bracketed, but SQL still binds AND tighter than OR: (a) OR (b) AND (c)
        // means (a) OR ((b) AND (c)).
        mWhere.append('(').append(clause).append(')');
        if (args != null) {
            Collections.addAll(mArgs, args);
        }
    }

    public void addOrderBy(final String term) {
        mOrderBy.add(term);
    }

    public void setDistinct(final boolean distinct) {
        mDistinct = distinct;
    }

    public void setLimit(final int limit) {
        mLimit = Integer.valueOf(limit);
    }

    public EasySqlQueryModel build() {
        // Works on a copy, so repeated builds don't stack _id columns in mColumns.
        final List<String> columns = new ArrayList<String>(mColumns);
        boolean hasId = false;
        for (final String c : columns) {
            // Only text ending in " _id" counts, so addColumn("x", "_id") and "t.x AS _id" match
            // while a bare "_id" does not.
            if (c.endsWith(" _id")) {
                hasId = true;
            }
        }
        if (!hasId && mMainAlias != null) {
            columns.add(0, mMainAlias + ".id AS _id");
        }
        final StringBuilder order = new StringBuilder();
        for (final String o : mOrderBy) {
            if (order.length() > 0) {
                order.append(", ");
            }
            order.append(o);
        }
        return new EasySqlQueryModel(mDistinct, mTables.toString(), columns.toArray(new String[columns.size()]),
                mWhere.length() > 0 ? mWhere.toString() : null,
                mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]),
                null, null,
                order.length() > 0 ? order.toString() : null,
                mLimit == null ? null : mLimit.toString());
    }
}

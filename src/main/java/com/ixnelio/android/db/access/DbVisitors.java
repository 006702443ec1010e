/*
 * Builds the SQL that reads visitors and hands it to the inherited query helper, which returns
 * EasyCursors. Visitors have no single-id getter; getVisitors fills that role when given a
 * positive id. getVisitors builds its WHERE clause from optional conditions and their bound
 * arguments, which are kept in step with each other. The full-name expression is shared with the
 * speaker queries, so names compose and sort the same way for both.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbVisitors extends BaseDb implements DataAccessSearch {

    /**
     * Reusing the speaker expression means a name search here behaves exactly like a speaker name
     * search.
     */
    private static final String FULL_TITLE_NAMES = DbSpeakers.FULL_TITLE_NAMES;
    private static final String ORDER = "a.lastNames COLLATE NOCASE, a.firstNames COLLATE NOCASE";

    public DbVisitors(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.VISITOR;
    }

    private static String[] columns() {
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.title AS title", "a.firstNames AS firstNames",
                "a.lastNames AS lastNames", alias(FULL_TITLE_NAMES, "fullTitleNames"),
                "a.companyName AS companyName", "a.jobTitle AS jobTitle", "a.mugShotUrl AS mugShotUrl",
                "a.fullDescription AS fullDescription",
                alias(Udm.favouriteColumn("visitors", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("visitors", "a.id"), "hasNote")
        };
    }

    public EasyCursor getVisitorsByIds(final ArrayList<Long> ids) {
        // ids must not be null; rows are sorted by id.
        return query("visitors a", columns(), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    /**
     * Visitors; id 0 or less: every visitor. filterText matches the names or company, favourite
     * limits to favourite visitors; limit 0 or less: no limit.
     */
    public EasyCursor getVisitors(final long id, final String filterText, final boolean isFavourite, final int limit) {
        // Starting from 1=1 means each condition can be appended with " AND ". Each placeholder is
        // paired with an argument added in the same order. With no conditions, the query matches
        // every visitor.
        final StringBuilder where = new StringBuilder("1=1");
        final List<String> args = new ArrayList<String>();
        if (id > 0) {
            where.append(" AND a.id=?");
            args.add(String.valueOf(id));
        }
        // A null or empty filterText adds no condition. Otherwise the text is wrapped in % for a
        // substring match, so "ann" becomes "%ann%" and matches "Joanna". The same value is added
        // once for the name placeholder and once for the company placeholder.
        if (filterText != null && filterText.length() > 0) {
            where.append(" AND (" + FULL_TITLE_NAMES + " LIKE ? OR a.companyName LIKE ?)");
            args.add("%" + filterText + "%");
            args.add("%" + filterText + "%");
        }
        if (isFavourite) {
            where.append(" AND ").append(Udm.favouriteColumn("visitors", "a.id"));
        }
        // limit is passed through unchanged.
        return query("visitors a", columns(), where.toString(), args, ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // Like the speaker search, this matches the composed name, the company and the job title
        // with three LIKE arguments. getVisitors' filter, by contrast, leaves out the job title.
        return query("visitors a", columns(), FULL_TITLE_NAMES + " LIKE ? OR a.companyName LIKE ? OR a.jobTitle LIKE ?",
                likeArgs(searchText, 3), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // searchTags is not read; this is the plain text search with a limit of -1.
        return search(searchText, -1);
    }

    /**
     * Visitors carry no tags.
     */
    @Override
    public EasyCursor search(final Long tagId) {
        return null;
    }
}

/*
 * Runs exhibitor queries against the exhibitors table, joined to its type for the colour, in two
 * shapes. TABLES_EXPANDED also joins exhibitors_locations, so each location yields its own row.
 * TABLES keeps one row per exhibitor and joins its locations into one string with a correlated
 * subquery. columns(expanded) picks the matching location expression, so both shapes expose the
 * same column names. getExhibitors builds its where clause and argument list together from
 * optional filters, and the text search and location lookups reuse the same shapes.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessLocation;
import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Exhibitor queries. "Expanded" cursors have one row per exhibitor and location with the single
 * location in "locations"; the others have one row per exhibitor with every location on one
 * line in "multilocations".
 */
public final class DbExhibitors extends BaseDb implements DataAccessLocation, DataAccessSearch {

    /**
     * The outer join keeps exhibitors with no type or an unknown type; their colour is then null.
     */
    private static final String TABLES = "exhibitors a LEFT OUTER JOIN exhibitortypes t ON (a.exhibitorType = t.name)";
    /**
     * An exhibitor with no location still gives one row, with null el columns.
     */
    private static final String TABLES_EXPANDED = TABLES
            + " LEFT OUTER JOIN exhibitors_locations el ON (el.exhibitors_id = a.id)";
    /**
     * The subquery is tied to a.id, so it only works where the exhibitors table is aliased a. For
     * example, locations A1 and B2 become "A1, B2".
     */
    private static final String MULTILOCATIONS =
            "(SELECT group_concat(locations, ', ') FROM exhibitors_locations WHERE exhibitors_id = a.id)";

    public DbExhibitors(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.EXHIBITOR;
    }

    private static String[] columns(final boolean expanded) {
        return new String[]{
                "a.id AS _id",
                "a.id AS id",
                "a.name AS name",
                "a.fullDescription AS fullDescription",
                "a.logoUrl AS logoUrl",
                "a.shareUrl AS shareUrl",
                "a.featured AS featured",
                "a.exhibitorType AS exhibitorType",
                "t.colour AS colour",
                CONTACT_COLUMNS,
                // The list's tap (map or picker) reads "locations" in both modes.
                alias(expanded ? "el.locations" : MULTILOCATIONS, "locations"),
                alias(expanded ? "el.locations" : MULTILOCATIONS, "multilocations"),
                alias(Udm.favouriteColumn("exhibitors", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("exhibitors", "a.id"), "hasNote")
        };
    }

    private static String order() {
        return "a.name COLLATE NOCASE";
    }

    public EasyCursor getExhibitorDetails(final long id) {
        // Uses the expanded shape, so an exhibitor with three locations gives three rows, ordered
        // by the link table's seqNo.
        return query(TABLES_EXPANDED, columns(true), "a.id=?", new String[]{String.valueOf(id)}, "el.seqNo");
    }

    public EasyCursor getExhibitorsByIds(final ArrayList<Long> ids) {
        // Single-line shape, ordered by id rather than name. The number of ? markers must match
        // the ids bound by toArgs.
        return query(TABLES, columns(false), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    /**
     * Column "visitors": the ids of the exhibitor's staff.
     */
    public EasyCursor getExhibitorVisitors(final long exhibitorId) {
        // Reads the link table directly, with no exhibitors join and no favourite or note columns,
        // in seqNo order.
        return query("exhibitors_visitors", new String[]{"visitors"}, "exhibitors_id=?",
                new String[]{String.valueOf(exhibitorId)}, "seqNo");
    }

    /**
     * The exhibitors listing the product, plus the product's own exhibitor when given.
     */
    public EasyCursor getExhibitorsForProduct(final long productId, final Long exhibitorId) {
        String where = "a.id IN (SELECT exhibitors FROM products_exhibitors WHERE products_id=?)";
        final List<String> args = new ArrayList<String>();
        args.add(String.valueOf(productId));
        // The optional clause widens the result rather than narrowing it: an exhibitor matches if
        // it lists the product or has the given id.
        if (exhibitorId != null) {
            where += " OR a.id=?";
            args.add(String.valueOf(exhibitorId));
        }
        return query(TABLES, columns(false), where, args.toArray(new String[args.size()]), order());
    }

    /**
     * The exhibitor list. Every filter is optional.
     *
     * @param filterText     part of the name
     * @param tagFilter      tag names or ids; exhibitors with any of them
     * @param exhibitorType  exhibitor type name
     * @param isFeatured     only featured exhibitors
     * @param productId      only exhibitors of that product
     * @param location       only exhibitors at that location
     * @param sessionId      only exhibitors of that session (0 or less: any)
     * @param isFavourite    only favourite exhibitors
     * @param hideIfNoLocation only exhibitors with a location
     * @param limit          0 or less: no limit
     */
    public EasyCursor getExhibitorsWithSingleLineLocations(final String filterText, final ArrayList<String> tagFilter,
                                                           final String exhibitorType, final boolean isFeatured,
                                                           final Long productId, final String location,
                                                           final long sessionId, final boolean isFavourite,
                                                           final boolean hideIfNoLocation, final int limit) {
        return getExhibitors(false, filterText, tagFilter, exhibitorType, isFeatured, productId, location, sessionId,
                isFavourite, hideIfNoLocation, limit);
    }

    /**
     * The exhibitor list, expanded (a row per location) or with single line locations.
     */
    public EasyCursor getExhibitors(final boolean expanded, final String filterText, final ArrayList<String> tagFilter,
                                    final String exhibitorType, final boolean isFeatured, final Long productId,
                                    final String location, final long sessionId, final boolean isFavourite,
                                    final boolean hideIfNoLocation, final int limit) {
        // 1=1 lets every filter begin with AND, whatever combination is set.
        final StringBuilder where = new StringBuilder("1=1");
        final List<String> args = new ArrayList<String>();
        if (filterText != null && filterText.length() > 0) {
            where.append(" AND a.name LIKE ?");
            // The text is wrapped in % so it matches anywhere in the name.
            args.add("%" + filterText + "%");
        }
        // One IN list holds all the tag values, so an exhibitor that has two of the tags still
        // appears once.
        if (tagFilter != null && tagFilter.size() > 0) {
            where.append(" AND a.id IN (SELECT exhibitors_id FROM exhibitors_relatedTags WHERE relatedTags IN (")
                    .append(placeholders(tagFilter.size())).append("))");
            args.addAll(tagFilter);
        }
        // An empty string is still applied as a filter; only null skips it.
        if (exhibitorType != null) {
            where.append(" AND a.exhibitorType=?");
            args.add(exhibitorType);
        }
        if (isFeatured) {
            where.append(" AND a.featured=1");
        }
        if (productId != null) {
            where.append(" AND a.id IN (SELECT exhibitors FROM products_exhibitors WHERE products_id=?)");
            args.add(String.valueOf(productId));
        }
        if (location != null) {
            where.append(" AND a.id IN (SELECT exhibitors_id FROM exhibitors_locations WHERE locations=?)");
            args.add(location);
        }
        // A sessionId of 0 or less turns this filter off. Otherwise the id is bound twice, because
        // the link can be stored in exhibitors_sessions or in sessions_exhibitors.
        if (sessionId > 0) {
            where.append(" AND (a.id IN (SELECT exhibitors_id FROM exhibitors_sessions WHERE sessions=?)"
                    + " OR a.id IN (SELECT exhibitors FROM sessions_exhibitors WHERE sessions_id=?))");
            args.add(String.valueOf(sessionId));
            args.add(String.valueOf(sessionId));
        }
        // The favourite expression is appended with no bound argument, so it adds nothing to args.
        if (isFavourite) {
            where.append(" AND ").append(Udm.favouriteColumn("exhibitors", "a.id"));
        }
        // Keeps only exhibitors with at least one non-null location.
        if (hideIfNoLocation) {
            where.append(" AND a.id IN (SELECT exhibitors_id FROM exhibitors_locations WHERE locations IS NOT NULL)");
        }
        // args follow the order in which markers were appended: text, tags, type, product,
        // location, then the session id twice.
        return query(expanded ? TABLES_EXPANDED : TABLES, columns(expanded), where.toString(), args, order(), limit);
    }

    @Override
    public EasyCursor getByLocation(final String locationName) {
        // Expanded shape, so each matching row carries exactly that location in "locations".
        return query(TABLES_EXPANDED, columns(true), "el.locations=?", new String[]{locationName}, order());
    }

    @Override
    public EasyCursor searchForLocation(final String searchText, final int limit) {
        final List<String> args = new ArrayList<String>();
        // The same pattern is bound to both markers, so "hall" matches a name or a location
        // containing it. The IS NOT NULL check drops rows that have no location, even when the
        // name matched.
        args.add("%" + searchText + "%");
        args.add("%" + searchText + "%");
        return query(TABLES_EXPANDED, columns(true),
                "(a.name LIKE ? OR el.locations LIKE ?) AND el.locations IS NOT NULL", args, order(), limit);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // Name-only search in the single-line shape. All other filters are off, and sessionId 0
        // turns off the session filter.
        return getExhibitors(false, searchText, null, null, false, null, null, 0, false, false, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // The tag tree is ignored; only the text is matched.
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final Long tagId) {
        // Matches one tag by its id as text, with no name filter and no limit.
        return query(TABLES, columns(false), "a.id IN (SELECT exhibitors_id FROM exhibitors_relatedTags WHERE relatedTags=?)",
                new String[]{String.valueOf(tagId)}, order());
    }
}

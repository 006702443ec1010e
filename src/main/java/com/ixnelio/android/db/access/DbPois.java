/*
 * Builds the SQL that reads points of interest from the poi table, aliased a, and hands each query
 * to the inherited query helper, which returns an EasyCursor. Id lookups, the filtered list and
 * the searches all select the same columns from columns(), so callers can read a row by the same
 * column names whichever method produced it. Lists and searches sort by name without regard to
 * case. Id lookups either pass no order or sort by id.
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

public final class DbPois extends BaseDb implements DataAccessSearch {

    private static final String ORDER = "a.name COLLATE NOCASE";

    public DbPois(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.POI;
    }

    private static String[] columns() {
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.name AS name", "a.fullDescription AS fullDescription",
                "a.thumbUrl AS thumbUrl", "a.shareUrl AS shareUrl",
                "a.address_address1 AS address_address1", "a.address_address2 AS address_address2",
                "a.address_address3 AS address_address3", "a.address_town AS address_town",
                "a.address_county AS address_county", "a.address_postCode AS address_postCode",
                "a.address_country AS address_country",
                CONTACT_COLUMNS,
                alias(Udm.favouriteColumn("poi", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("poi", "a.id"), "hasNote")
        };
    }

    public EasyCursor getById(final long id) {
        // At most one row matches an id, so no order is passed.
        return query("poi a", columns(), "a.id=?", new String[]{String.valueOf(id)}, null);
    }

    public EasyCursor getPoisByIds(final ArrayList<Long> ids) {
        // ids must not be null because its size is read. One placeholder is built per id and
        // toArgs supplies the matching values. Rows come back sorted by id, not in the order of
        // the list.
        return query("poi a", columns(), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    /**
     * The point of interest list; tagFilter (tag names or ids) and the favourite flag are
     * optional.
     */
    public EasyCursor getPois(final ArrayList<String> tagFilter, final boolean isFavourite) {
        // Seeding the clause with 1=1 lets each optional condition start with " AND " whatever
        // came before it. With no tags and no favourite flag, the query matches every point of
        // interest.
        final StringBuilder where = new StringBuilder("1=1");
        final List<String> args = new ArrayList<String>();
        if (tagFilter != null && tagFilter.size() > 0) {
            appendTagFilter(where, args, "poi", tagFilter, "relatedTags", "tags");
        }
        // The favourite expression is the same one selected as the isFavourite column, used here
        // as a row condition.
        if (isFavourite) {
            where.append(" AND ").append(Udm.favouriteColumn("poi", "a.id"));
        }
        return query("poi a", columns(), where.toString(), args, ORDER, 0);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // The text is matched against the name and against the description, so likeArgs builds one
        // argument for each of the two placeholders.
        return query("poi a", columns(), "a.name LIKE ? OR a.fullDescription LIKE ?", likeArgs(searchText, 2), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // searchTags is not read; this is the plain text search with a limit of -1.
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final Long tagId) {
        // String.valueOf on a null tagId binds the text "null" rather than throwing.
        return query("poi a", columns(), "a.id IN (SELECT poi_id FROM poi_relatedTags WHERE relatedTags=?)",
                new String[]{String.valueOf(tagId)}, ORDER);
    }
}

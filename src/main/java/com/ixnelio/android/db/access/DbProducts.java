/*
 * Builds the SQL that reads products and hands it to the inherited query helper, which returns an
 * EasyCursor. Every product query except the image lookup runs against products left-joined to
 * exhibitors and uses one shared column set, which includes the exhibitor's name. The separate
 * image query reads a per-product child table, one URL per row. Lists, exhibitor lookups and
 * searches sort by product name without regard to case, and the id list is sorted by id.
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

public final class DbProducts extends BaseDb implements DataAccessSearch {

    /**
     * The outer join keeps products that have no exhibitor or whose exhibitor row is absent; for
     * those products every e column, exhibitorName included, is null.
     */
    private static final String TABLES = "products a LEFT OUTER JOIN exhibitors e ON (a.exhibitor = e.id)";
    private static final String ORDER = "a.name COLLATE NOCASE";

    public DbProducts(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.PRODUCT;
    }

    private static String[] columns() {
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.name AS name", "a.fullDescription AS fullDescription",
                "a.mainImageUrl AS mainImageUrl", "a.shareUrl AS shareUrl", "a.exhibitor AS exhibitor",
                "e.name AS exhibitorName",
                "a.customField1 AS customField1", "a.customField2 AS customField2", "a.customField3 AS customField3",
                "a.customField4 AS customField4", "a.customField5 AS customField5",
                CONTACT_COLUMNS,
                alias(Udm.favouriteColumn("products", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("products", "a.id"), "hasNote")
        };
    }

    public EasyCursor getById(final long id) {
        return query(TABLES, columns(), "a.id=?", new String[]{String.valueOf(id)}, null);
    }

    public EasyCursor getProductsByIds(final ArrayList<Long> ids) {
        // ids must not be null because its size is read. Rows are sorted by id, not returned in
        // the order of the list.
        return query(TABLES, columns(), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    public EasyCursor getProductsForExhibitor(final long exhibitorId) {
        final String id = String.valueOf(exhibitorId);
        // A product matches if its own exhibitor column holds the id or if the products_exhibitors
        // link table ties it to that exhibitor. The id is bound twice, once per placeholder. Each
        // product row is tested once against the OR, so a product that meets both conditions is
        // not returned twice.
        return query(TABLES, columns(), "a.exhibitor=? OR a.id IN (SELECT products_id FROM products_exhibitors WHERE exhibitors=?)",
                new String[]{id, id}, ORDER);
    }

    /**
     * Column 0: the URLs of the product's images, in order.
     */
    public EasyCursor getProductImagesUrl(final long productId) {
        // Reads the child table that the schema builder creates for the products imagesUrl array,
        // named <table>_<array> and keyed on products_id. Sorting on seqNo returns the URLs in
        // their stored sequence.
        return query("products_imagesUrl", new String[]{"imagesUrl"}, "products_id=?",
                new String[]{String.valueOf(productId)}, "seqNo");
    }

    /**
     * The product list; tagFilter (tag names or ids) and the favourite flag are optional.
     */
    public EasyCursor getProducts(final ArrayList<String> tagFilter, final boolean isFavourite) {
        // Seeding with 1=1 lets every optional condition be appended with " AND ". With no
        // filters, the query matches all products.
        final StringBuilder where = new StringBuilder("1=1");
        final List<String> args = new ArrayList<String>();
        if (tagFilter != null && tagFilter.size() > 0) {
            appendTagFilter(where, args, "products", tagFilter, "relatedTags", "tags");
        }
        if (isFavourite) {
            where.append(" AND ").append(Udm.favouriteColumn("products", "a.id"));
        }
        return query(TABLES, columns(), where.toString(), args, ORDER, 0);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // The text matches either the product name or the exhibitor name. A product without an
        // exhibitor has a null e.name and can still match on its own name.
        return query(TABLES, columns(), "a.name LIKE ? OR e.name LIKE ?", likeArgs(searchText, 2), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // searchTags is not read; this falls back to the plain text search with a limit of -1.
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final Long tagId) {
        // The tag is matched through the products_relatedTags link table. A null tagId binds the
        // text "null".
        return query(TABLES, columns(), "a.id IN (SELECT products_id FROM products_relatedTags WHERE relatedTags=?)",
                new String[]{String.valueOf(tagId)}, ORDER);
    }
}

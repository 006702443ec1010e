/*
 * Builds read-only cursors over the downloadables table for one id, a list of ids, items linked to
 * an exhibitor, product, session, subsession or speaker, the favourites, and text search. Each
 * query passes through get() or the limited search, and both wrap the where clause with
 * appendPermissionsCheck and sort by name ignoring case. All of them share the projection from
 * columns(), which includes per-row favourite and note flags.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Downloadable queries; only the downloadables the user may view are returned.
 */
public final class DbDownloadables extends BaseDb implements DataAccessSearch {

    private static final String ORDER = "a.name COLLATE NOCASE";

    public DbDownloadables(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.DOWNLOADABLE;
    }

    /**
     * The projection is rebuilt on each call. _id repeats id because Android cursor adapters look
     * for a column named _id.
     */
    private static String[] columns() {
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.name AS name", "a.fullDescription AS fullDescription",
                "a.fileType AS fileType", "a.thumbnailUrl AS thumbnailUrl", "a.downloadUrl AS downloadUrl",
                "a.fileName AS fileName", "a.size AS size", "a.mimeType AS mimeType", "a.md5Hash AS md5Hash",
                "a.permissionGroup AS permissionGroup",
                alias(Udm.favouriteColumn("downloadables", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("downloadables", "a.id"), "hasNote")
        };
    }

    /**
     * where can be null, because getDownloadables(false) passes null. args must line up with the ?
     * markers of the where clause, in order.
     */
    private EasyCursor get(final String where, final String... args) {
        return query("downloadables a", columns(), appendPermissionsCheck(where), args, ORDER);
    }

    /**
     * Downloadables linked through the link table &lt;owner&gt;_downloadables.
     */
    private EasyCursor getLinked(final String owner, final long ownerId) {
        // owner is spliced into both the table and the column name, so a table named
        // <owner>_downloadables with an <owner>_id column must exist. For example, "sessions"
        // gives sessions_downloadables WHERE sessions_id=?. Only the id is bound.
        return get("a.id IN (SELECT downloadables FROM " + owner + "_downloadables WHERE " + owner + "_id=?)",
                String.valueOf(ownerId));
    }

    public EasyCursor getDownloadable(final long id) {
        return get("a.id=?", String.valueOf(id));
    }

    public EasyCursor getDownloadablesByIds(final ArrayList<Long> ids) {
        // placeholders(ids.size()) must yield as many ? markers as toArgs(ids) yields values, in
        // the same order.
        return get("a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids));
    }

    public EasyCursor getDownloadablesForExhibitor(final long exhibitorId) {
        return getLinked("exhibitors", exhibitorId);
    }

    /**
     * The downloadables of the exhibitor's products.
     */
    public EasyCursor getDownloadablesForExhibitorProducts(final long exhibitorId) {
        final String id = String.valueOf(exhibitorId);
        // The same id is bound twice: once for products whose exhibitor column holds it, and once
        // for products linked through products_exhibitors. UNION merges both product sets before
        // their downloadables are looked up.
        return get("a.id IN (SELECT downloadables FROM products_downloadables WHERE products_id IN"
                + " (SELECT id FROM products WHERE exhibitor=? UNION SELECT products_id FROM products_exhibitors WHERE exhibitors=?))",
                id, id);
    }

    public EasyCursor getDownloadablesForProduct(final long productId) {
        return getLinked("products", productId);
    }

    public EasyCursor getDownloadablesForSession(final long sessionId) {
        return getLinked("sessions", sessionId);
    }

    public EasyCursor getDownloadablesForSubsession(final long subsessionId) {
        return getLinked("subsessions", subsessionId);
    }

    public EasyCursor getDownloadablesForSpeaker(final long speakerId) {
        return getLinked("speakers", speakerId);
    }

    /**
     * The downloadable list, all or only the favourites.
     */
    public EasyCursor getDownloadables(final boolean isFavourite) {
        // For favourites, the favourite expression itself becomes the where clause, so it must
        // work as a condition. Otherwise null passes no condition of its own.
        return get(isFavourite ? Udm.favouriteColumn("downloadables", "a.id") : null);
    }

    @Override
    public EasyCursor search(final String searchText) {
        // -1 is passed as the limit, and the limited overload forwards it to query.
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // likeArgs(searchText, 2) supplies one value for each of the two LIKE markers, name and
        // description.
        return query("downloadables a", columns(), appendPermissionsCheck("a.name LIKE ? OR a.fullDescription LIKE ?"),
                likeArgs(searchText, 2), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // The tag tree is ignored; only the text is matched.
        return search(searchText, -1);
    }

    /**
     * Downloadables carry no tags.
     */
    @Override
    public EasyCursor search(final Long tagId) {
        // Callers get null, not an empty cursor, and must check for it.
        return null;
    }
}

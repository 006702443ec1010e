/*
 * Reads activity stream posts and the entities linked to them from the local SQLite tables,
 * through EasyCursor query models run on the readable database from BaseDb. Post lists come from
 * fixed raw SQL strings, and single lookups come from the EasyCompatSqlModelBuilder. Each
 * association kind (exhibitors, visitors, products, POIs, downloadables, sessions, subsessions,
 * speakers) follows a two-step path. A private id query reads a sorted ID list from that kind's
 * join table, and a cursor method hands that list to the matching entity DB taken from the app
 * data store. getAllAssociatedEntitiesForPost walks supportedEntities, runs each cursor method and
 * wraps every row.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.interfaces.DataAccessGeneric;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.EasySqlQueryModel;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

/**
 * Each query returns a cursor that the caller must close, except the methods that build lists or
 * arrays, which close their own cursors.
 */
public class DbActivitystreampost extends BaseDb implements DataAccessGeneric {

    /**
     * Drives getAllAssociatedEntitiesForPost: results come back grouped in this array's order,
     * exhibitors first and speakers last. Any entity added here also needs a case in that method's
     * switch, or the loop throws UnsupportedOperationException.
     */
    public static final GenieEntity[] supportedEntities =
        new GenieEntity[]{GenieEntity.EXHIBITOR, GenieEntity.VISITOR, GenieEntity.PRODUCT,
            GenieEntity.POI, GenieEntity.DOWNLOADABLE, GenieEntity.SESSION,
            GenieEntity.SUBSESSION, GenieEntity.SPEAKER};

    /**
     * Aliasing id as _id gives Android cursor adapters the _id column they require. The same
     * eleven columns appear in the other two post queries and in getById's column array, so any
     * column change must be made in all four places.
     */
    final String sqlSelect = "SELECT id AS _id, id, author_name, author_visitor, title, message, timestamp, type, url, isFavourite, author_imageUrl "
                                    + "FROM activitystreamposts "
                                    + "ORDER BY timestamp DESC ";

    /**
     * Same columns and newest-first order as sqlSelect, but only rows whose isFavourite column
     * equals 1.
     */
    final String sqlSelectFavs = "SELECT id AS _id, id, author_name, author_visitor, title, message, timestamp, type, url, isFavourite, author_imageUrl "
                                    + "FROM activitystreamposts "
                                    + "WHERE isFavourite=1 "
                                    + "ORDER BY timestamp DESC ";

    /**
     * The single placeholder is bound by getMyPosts to the author's visitor id, rendered as a
     * decimal string.
     */
    final String sqlSelectMyPosts = "SELECT id AS _id, id, author_name, author_visitor, title, message, timestamp, type, url, isFavourite, author_imageUrl "
        + "FROM activitystreamposts "
        + "WHERE author_visitor=? "
        + "ORDER BY timestamp DESC ";

    public DbActivitystreampost(final Context context,
                        final GenieConnectDatabase database) {
        super(context, database);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.ACTIVITYSTREAMPOST;
    }

    /**
     * Runs sqlSelect with no arguments, so the cursor holds every post in the table, newest
     * timestamp first.
     */
    @Override
    public EasyCursor getAll() {
        EasySqlQueryModel eqm = new EasySqlQueryModel.RawQueryBuilder()
                               .setRawSql(sqlSelect)
                               .setModelComment("Raw query")
                               .build();

        return eqm.execute(getReadableDatabase());
    }

    /**
     * Runs the favourites query with no arguments. A table with no favourite posts gives a cursor
     * with zero rows.
     */
    public EasyCursor getFavs() {

        EasySqlQueryModel eqm = new EasySqlQueryModel.RawQueryBuilder()
                               .setRawSql(sqlSelectFavs)
                               .setModelComment("Raw query")
                               .build();

        return eqm.execute(getReadableDatabase());
    }

    /**
     * The long is passed as a string selection argument, so it is bound rather than pasted into
     * the SQL; for example 1234 binds as the text "1234".
     */
    public EasyCursor getMyPosts(long authorId) {

        EasySqlQueryModel eqm = new EasySqlQueryModel.RawQueryBuilder()
                               .setRawSql(sqlSelectMyPosts)
                               .setModelComment("Raw query")
                               .setSelectionArgs(new String[]{Long.toString(authorId)})
                               .build();

        return eqm.execute(getReadableDatabase());
    }



    /**
     * Builds the query through the compat builder rather than raw SQL. It selects the same columns
     * as sqlSelect, filtered to one id. DISTINCT and the timestamp ordering only matter if the
     * table holds more than one row with that id.
     */
    @Override
    public EasyCursor getById(long id){

        String[] sqlWhereArgs = new String[]{Long.toString(id)};

        String[] columns = { "id AS _id",
                             "id",
                             "author_name",
                             "author_visitor",
                             "title",
                             "message",
                             "timestamp",
                             "type",
                             "url",
                             "isFavourite",
                             "author_imageUrl"};

        EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts");
        builder.setQueryParams(columns,
                        "id=?",
                        sqlWhereArgs,
                        null,
                        null,
                        "timestamp DESC ");

        EasySqlQueryModel eqm = builder.build();

        return eqm.execute(getReadableDatabase());
    }

    /**
     * Returns the image URLs stored for one post in activitystreamposts_imagesUrl, one array entry
     * per distinct row in cursor order. The result is null, not an empty array, when the query
     * gives no rows.
     */
    public String[] getActivityStreamPictures(long id) {

        String[] sqlWhereArgs = new String[]{Long.toString(id)};

        String[] columns = { "imagesUrl"};

        EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts_imagesUrl");
        builder.setQueryParams(columns,
                        "activitystreamposts_id=?",
                        sqlWhereArgs,
                        null,
                        null,
                        null);

        EasySqlQueryModel eqm = builder.build();

        EasyCursor ec = eqm.execute(getReadableDatabase());
        String[] resp = null;
        // The array is sized from getCount before the loop, so three matching rows give a
        // three-element array filled by three read-then-advance steps.
        if (ec != null && ec.getCount() > 0){
            resp = new String[ec.getCount()];
            for (int i=0; i<ec.getCount();i++){
                resp[i] = ec.getString("imagesUrl");
                ec.moveToNext();
            }
        }
        ec.close();
        return resp;
    }

    /**
     * Posts are keyed only by numeric id, so the String overload required by DataAccessGeneric
     * always throws.
     */
    @Override
    public EasyCursor getById(String id){
        throw new UnsupportedOperationException("Activistreampost do not have String keys!");
    }


    /**
     * Collects every entity linked to a post into one list of wrappers. The list is ordered by
     * supportedEntities and then by each entity DB's cursor order. A post with no links at all
     * yields an empty list, never null.
     */
    public ArrayList<GenericEntityWrapper> getAllAssociatedEntitiesForPost(final Context context, final long activityStreamPostID) {

        final ArrayList<GenericEntityWrapper> ret = new ArrayList<GenericEntityWrapper>();

        // Each iteration opens at most one cursor and closes it before the next kind is queried,
        // so no more than one association cursor is open at a time.
        for (final GenieEntity entity : supportedEntities){
            final EasyCursor cursor;
            switch (entity) {
                case EXHIBITOR:
                    cursor = getAssociatedExhibitors(activityStreamPostID);
                    break;
                case VISITOR:
                    cursor = getAssociatedVisitors(activityStreamPostID);
                    break;
                case PRODUCT:
                    cursor = getAssociatedProducts(activityStreamPostID);
                    break;
                case POI:
                    cursor = getAssociatedPois(activityStreamPostID);
                    break;
                case DOWNLOADABLE:
                    cursor = getAssociatedDownloadable(activityStreamPostID);
                    break;
                case SESSION:
                    cursor = getAssociatedSessions(activityStreamPostID);
                    break;
                case SUBSESSION:
                    cursor = getAssociatedSubSessions(activityStreamPostID);
                    break;
                case SPEAKER:
                    cursor = getAssociatedSpeakers(activityStreamPostID);
                    break;
                default:
                    // Cannot be reached while supportedEntities holds only the eight listed kinds;
                    // it guards against entries added to the array without a matching case.
                    throw new UnsupportedOperationException("getAssociatedEntityIdsForPost not implemented for " + entity.toString());
            }

            // The cursor methods return null when a post has no IDs of that kind, so null must be
            // checked before counting or closing.
            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    // The wrapper is built from the cursor's current row, so it must be created
                    // before moveToNext changes that position.
                    ret.add(new GenericEntityWrapper(context, entity, cursor));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns a list of associated entity IDs for a post, depending on their type.
     * @param entity The {@link GenieEntity} for which to return the IDs.
     * @param activityStreamPostID The post for which to return the IDs.
     * @return A list of corresponding entity IDs.
     * @throws UnsupportedOperationException if the given entity is not valid.
     */
    public ArrayList<Long> getAssociatedEntityIdsForPost(final GenieEntity entity, final long activityStreamPostID)
        throws UnsupportedOperationException {

        final ArrayList<Long> associatedIds;

        switch (entity) {
            case EXHIBITOR:
                associatedIds = getAssociatedExhibitorIds(activityStreamPostID);
                break;
            case VISITOR:
                associatedIds = getAssociatedVisitorIds(activityStreamPostID);
                break;
            case PRODUCT:
                associatedIds = getAssociatedProductsIds(activityStreamPostID);
                break;
            case POI:
                associatedIds = getAssociatedPoisIds(activityStreamPostID);
                break;
            case DOWNLOADABLE:
                associatedIds = getAssociatedDownloadablesIds(activityStreamPostID);
                break;
            case SESSION:
                associatedIds = getAssociatedSessionIds(activityStreamPostID);
                break;
            case SUBSESSION:
                associatedIds = getAssociatedSubSessionIds(activityStreamPostID);
                break;
            case SPEAKER:
                associatedIds = getAssociatedSpeakersIds(activityStreamPostID);
                break;
            default:
                throw new UnsupportedOperationException("getAssociatedEntityIdsForPost not implemented for " + entity.toString());
        }

        return associatedIds;
    }
    
    /**
     * The only public ID query. It reads session IDs linked to one post from
     * activitystreamposts_associatedsessions. For example, join rows (42,7), (42,3) and (42,7) for
     * post 42 become 7 and 3 after DISTINCT, and [3, 7] after the ascending sort.
     */
    public ArrayList<Long> getAssociatedSessionIds(final long activityStreamPostID) {

        final String[] columns = {"associatedSessions"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        // LEFT OUTER JOIN keeps a post that has no session links as one row with a NULL
        // associatedSessions. The IS NOT NULL filter below then drops that row, so an unlinked
        // post yields an empty list rather than a list holding 0.
        builder.setTables("activitystreamposts "
                        + "LEFT OUTER JOIN activitystreamposts_associatedsessions act_sess "
                        + "ON act_sess.activitystreamposts_id=id");
        builder.setQueryParams(columns,
                        "id=? "
                            + " AND associatedSessions IS NOT NULL",
                            sqlWhereArgs,
                            null,
                            null,
                            "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> sessionIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0) {
            // Reads the current row before advancing, and stops when moveToNext reports there is
            // no further row.
            do {
                sessionIds.add(ec.getLong("associatedSessions"));
            } while (ec.moveToNext());
            // Sorting ascending gives callers a stable ID order that does not depend on how SQLite
            // returns the join rows.
            Collections.sort(sessionIds);
        }

        ec.close();
        return sessionIds;
    }

    /**
     * Same join-filter-sort pattern as getAssociatedSessionIds, applied to
     * activitystreamposts_associatedexhibitors. It returns an empty, never null, list for a post
     * without exhibitor links.
     */
    private ArrayList<Long> getAssociatedExhibitorIds(final long activityStreamPostID) {
        final String[] columns = {"associatedExhibitors"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associatedexhibitors act_exh "
            + "ON act_exh.activitystreamposts_id=id");
        builder.setQueryParams(columns,
                        "id=? AND associatedExhibitors IS NOT NULL",
                        sqlWhereArgs,
                        null,
                        null,
                        "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> exhibitorIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0) {
            do {
                exhibitorIds.add(ec.getLong("associatedExhibitors"));
            } while (ec.moveToNext());
            Collections.sort(exhibitorIds);
        }

        ec.close();
        return exhibitorIds;
    }

    /**
     * Visitor links come from activitystreamposts_associatedvisitors, and are made distinct and
     * sorted ascending the same way as session IDs.
     */
    private ArrayList<Long> getAssociatedVisitorIds(final long activityStreamPostID) {
        final String[] columns = {"associatedVisitors"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associatedvisitors act_vis "
            + "ON act_vis.activitystreamposts_id=id");
        builder.setQueryParams(columns,
                        "id=? AND associatedVisitors IS NOT NULL",
                        sqlWhereArgs,
                        null,
                        null,
                        "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> visitorIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0) {
            do {
                visitorIds.add(ec.getLong("associatedVisitors"));
            } while (ec.moveToNext());
            Collections.sort(visitorIds);
        }

        ec.close();
        return visitorIds;
    }

    /**
     * Reads product links from activitystreamposts_associatedproducts. The IS NOT NULL condition
     * removes the single null row that the outer join produces for a post without products.
     */
    private ArrayList<Long> getAssociatedProductsIds(final long activityStreamPostID) {

        final String[] columns = {"associatedProducts"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
                                    + "LEFT OUTER JOIN activitystreamposts_associatedproducts act_prods "
                                    + "ON act_prods.activitystreamposts_id=id");
        builder.setQueryParams(columns,
                                "id=? "
                                        + " AND associatedProducts IS NOT NULL",
                                        sqlWhereArgs,
                                        null,
                                        null,
                                        "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> productsIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0){
        do {
            productsIds.add(ec.getLong("associatedProducts"));
        } while (ec.moveToNext());
            Collections.sort(productsIds);
        }

        ec.close();
        return productsIds;
    }

    /**
     * POI links come from activitystreamposts_associatedpois, and the column read is
     * associatedPOIs with that exact casing.
     */
    private ArrayList<Long> getAssociatedPoisIds(final long activityStreamPostID) {

        final String[] columns = {"associatedPOIs"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associatedpois act_pois "
            + "ON act_pois.activitystreamposts_id=id");
        builder.setQueryParams(columns,
                        "id=? AND associatedPOIs IS NOT NULL",
                        sqlWhereArgs,
                        null,
                        null,
                        "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> poiIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0){
        do {
            poiIds.add(ec.getLong("associatedPOIs"));
        } while (ec.moveToNext());
            Collections.sort(poiIds);
        }

        ec.close();
        return poiIds;
    }

    /**
     * Downloadable links come from activitystreamposts_associateddownloadables. Duplicate rows
     * collapse through DISTINCT before the ascending sort.
     */
    private ArrayList<Long> getAssociatedDownloadablesIds(final long activityStreamPostID) {

        final String[] columns = {"associatedDownloadables"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associateddownloadables act_downs "
            + "ON act_downs.activitystreamposts_id=id");
        builder.setQueryParams(columns, "id=? "
            + " AND associatedDownloadables IS NOT NULL", sqlWhereArgs, null, null, "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> downloadableIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0){
            do {
                downloadableIds.add(ec.getLong("associatedDownloadables"));
            } while (ec.moveToNext());
            Collections.sort(downloadableIds);
        }

        ec.close();
        return downloadableIds;
    }

    /**
     * Subsession links come from activitystreamposts_associatedsubsessions and follow the same
     * read-then-sort steps as the other ID queries.
     */
    private ArrayList<Long> getAssociatedSubSessionIds(final long activityStreamPostID) {

        final String[] columns = {"associatedSubSessions"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associatedsubsessions act_subsess "
            + "ON act_subsess.activitystreamposts_id=id");
        builder.setQueryParams(columns, "id=? "
            + "AND associatedSubSessions IS NOT NULL", sqlWhereArgs, null, null, "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> subsessionIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0) {
            do {
                subsessionIds.add(ec.getLong("associatedSubSessions"));
            } while (ec.moveToNext());
            Collections.sort(subsessionIds);
        }

        ec.close();
        return subsessionIds;
    }

    /**
     * Speaker links come from activitystreamposts_associatedspeakers. This list feeds
     * getAssociatedSpeakers, which logs how many speaker rows it finds.
     */
    private ArrayList<Long> getAssociatedSpeakersIds(final long activityStreamPostID) {

        final String[] columns = {"associatedSpeakers"};
        final String[] sqlWhereArgs = new String[]{Long.toString(activityStreamPostID)};

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

        builder.setDistinct(true);
        builder.setTables("activitystreamposts "
            + "LEFT OUTER JOIN activitystreamposts_associatedspeakers act_speakers "
            + "ON act_speakers.activitystreamposts_id=id");
        builder.setQueryParams(columns, "id=? "
            + "AND associatedSpeakers IS NOT NULL", sqlWhereArgs, null, null, "id");

        final EasySqlQueryModel eqm = builder.build();

        final EasyCursor ec = eqm.execute(getReadableDatabase());
        final ArrayList<Long> speakerIds = new ArrayList<Long>();

        if (ec != null && ec.getCount() > 0) {
            do {
                speakerIds.add(ec.getLong("associatedSpeakers"));
            } while (ec.moveToNext());
            Collections.sort(speakerIds);
        }

        ec.close();
        return speakerIds;
    }
    /**
     * Takes IDs the caller already holds instead of querying the post. A null or empty list
     * returns null without touching the sessions DB.
     */
    public EasyCursor getAssociatedSessions(final ArrayList<Long> sessionIds) {
        if (sessionIds != null && sessionIds.size() > 0) {
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                .getSessionsDb().getSessionsById(sessionIds);
        }
        return null;
    }

    /**
     * Chains getAssociatedSessionIds into the sessions DB lookup. It returns null rather than an
     * empty cursor when the post has no session links, so callers must check for null.
     */
    public EasyCursor getAssociatedSessions(final long activityStreamPostID) {
        final ArrayList<Long> sessionIds = getAssociatedSessionIds(activityStreamPostID);

        if (sessionIds != null && sessionIds.size() > 0) {
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                .getSessionsDb().getSessionsById(sessionIds);
        }
        return null;
    }

    /**
     * Resolves subsession IDs through the data store's subsession DB. The empty-list case returns
     * null, which getAllAssociatedEntitiesForPost skips.
     */
    private EasyCursor getAssociatedSubSessions(final long activityStreamPostID) {
        final ArrayList<Long> subsessionIds = getAssociatedSubSessionIds(activityStreamPostID);

        if (subsessionIds != null && subsessionIds.size() > 0) {
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                                .getSubSessions().getSubSessionsByIds(subsessionIds);
        }
        return null;
    }

    /**
     * Unlike the other cursor methods, this one logs both outcomes: the row count when IDs exist,
     * and a warning when it will return null.
     */
    private EasyCursor getAssociatedSpeakers(final long activityStreamPostID) {
        EasyCursor ec = null;
        final ArrayList<Long> speakerIds = getAssociatedSpeakersIds(activityStreamPostID);

        if (speakerIds != null && speakerIds.size() > 0) {

            ec = GenieActivityStaticMethods.getDataStore(getContext())
                       .getDB().getSpeakersDb().getSpeakersByIds(speakerIds);
            // getCount is called on the returned cursor here, so this line relies on
            // getSpeakersByIds giving a non-null cursor.
            Log.info("^ DbSpeakers getAssociatedSpeakers returns " + ec.getCount());
        } else {
            Log.warn("^ DbSpeakers getAssociatedSpeakers returns null");
        }
        return ec;
    }

    /**
     * Exhibitor rows are fetched in one call that receives the whole sorted ID list; a post
     * without exhibitor links gives null.
     */
    private EasyCursor getAssociatedExhibitors(final long activityStreamPostID) {
        final ArrayList<Long> exhibitorIds = getAssociatedExhibitorIds(activityStreamPostID);

        if (exhibitorIds != null && exhibitorIds.size() > 0){
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                            .getExhibitorsDb().getExhibitorsByIds(exhibitorIds);
        }
        return null;
    }

    /**
     * Visitor rows come from the visitors DB for the linked IDs; the method returns null when none
     * are linked.
     */
    private EasyCursor getAssociatedVisitors(final long activityStreamPostID) {
        final ArrayList<Long> visitorIds = getAssociatedVisitorIds(activityStreamPostID);

        if (visitorIds != null && visitorIds.size() > 0){
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                            .getVisitorsDb().getVisitorsByIds(visitorIds);
        }
        return null;
    }

    /**
     * Looks up product rows for the linked IDs, or returns null when the ID list is empty.
     */
    private EasyCursor getAssociatedProducts(final long activityStreamPostID) {
        final ArrayList<Long> productIds = getAssociatedProductsIds(activityStreamPostID);

        if (productIds != null && productIds.size() > 0){
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                            .getProductsDb().getProductsByIds(productIds);
        }
        return null;
    }

    /**
     * Looks up POI rows for the linked IDs; an empty list skips the data store and returns null.
     */
    private EasyCursor getAssociatedPois(final long activityStreamPostID) {
        final ArrayList<Long> poiIds = getAssociatedPoisIds(activityStreamPostID);

        if (poiIds != null && poiIds.size() > 0){
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                            .getPoisDb().getPoisByIds(poiIds);
        }
        return null;
    }

    /**
     * Fetches downloadable rows for the linked IDs, or returns null when none are linked, matching
     * how getAllAssociatedEntitiesForPost checks each cursor.
     */
    private EasyCursor getAssociatedDownloadable(final long activityStreamPostID) {
        final ArrayList<Long> downloadableIds = getAssociatedDownloadablesIds(activityStreamPostID);

        if (downloadableIds != null && downloadableIds.size() > 0){
            return GenieActivityStaticMethods.getDataStore(getContext()).getDB()
                            .getDownloadablesDb().getDownloadablesByIds(downloadableIds);
        }
        return null;
    }
}

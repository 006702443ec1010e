package com.ixnelio.android.services.lss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonArray;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Activitystreampost;
import com.ixnelio.common.net.container.NetworkResultJsonContent;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the Activity Stream posts sync and their associated operations
 */
public class LiveSyncServiceStaticMethods {

    /**
     * %s is filled with the post id by String.format after the server base is prepended. For
     * example, id 42 gives <server>/secure/rest/activitystreamposts/42.
     */
    public static final String DELETE_POST_ENDPOINT = "/secure/rest/activitystreamposts/%s";
    public static final String REMOVE_FAV_ENDPOINT = "/secure/rest/activitystreamposts/%s/rpc/removefromfavourites";
    public static final String SET_FAV_ENDPOINT = "/secure/rest/activitystreamposts/%s/rpc/addtofavourites";
    public static final String REPORT_ENDPOINT = "/secure/rest/activitystreamposts/%s/rpc/report_abuse";
    /**
     * No placeholder here: the user is identified only by the EGNAMESPACE and AUTHORIZATION
     * headers.
     */
    public static final String SYNCMYEVENT_ENDPOINT = "/secure/rest/visitors/rpc/syncmyevent";

    /**
     * Sync of Activity Stream posts.
     *
     * @param limit       Amount of posts to request from the API
     * @param offset      Offset of posts to request from the API
     * @param deleteOthers Set to true to delete other posts, false otherwise
     */
    public static JSONArray doActivityStreamPostSync(Context context, NetworkDownloader downloader, int limit, int offset, boolean deleteOthers) {
        // Stays null when the request fails or the array is missing. Otherwise the downloaded
        // array is returned even if the database was locked or persisting failed.
        JSONArray activityStreamPosts = null;
        Log.info(String.format("^ LSS: starting doActivityStreamPostSync... [Limit %s] [Offset %s] [Delete current %s",
                Integer.toString(limit),
                Integer.toString(offset),
                Boolean.toString(deleteOthers)));
        final NetworkResultJsonContent activityStreamPostsNetworkResult =
                downloader.getEntityCollection(GenieEntity.ACTIVITYSTREAMPOST, true, true,
                        limit, offset);
        //If the network result is successful, parse the json for each JSONArray
        if (activityStreamPostsNetworkResult.isSuccesful()) {
            activityStreamPosts = ((GenieJsonArray) activityStreamPostsNetworkResult.getJsonArray()).getRawArray();
            if (activityStreamPosts != null) {
                // The download completes before the database is touched, so the transaction covers
                // only persisting.
                final SQLiteDatabase db = DataStoreSingleton.getInstance(context).getDB(Datastore.DATA_INSTANCE_PRIMARY).getWritableDatabase();
                if (!DbHelper.isDbLockedByOtherThreads(db)) {
                    // With deleteOthers true, the delete-all and the inserts commit together. A
                    // persist exception rolls both back and the old posts remain.
                    db.beginTransaction();
                    try {
                        //Persist the newly retrieved array of Activity Stream posts
                        persistJsonArray(db, context, GenieEntity.ACTIVITYSTREAMPOST, activityStreamPosts, deleteOthers);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.warn("^ LSS: doActivityStreamPostSync() Transaction Error: " + e.getMessage());
                    } finally {
                        DbHelper.endTransaction(db);
                    }
                } else {
                    Log.warn("^ LSS: doActivityStreamPostSync(): database locked!");
                }
            } else {
                Log.warn("^ LSS: doActivityStreamPostSync() Transaction Error: JSONArray invalid");
            }
        } else {
            Log.warn("^ LSS: doActivityStreamPostSync() Transaction Error: NetResult invalid");
            Log.warn("^ LSS: doActivityStreamPostSync() " + activityStreamPostsNetworkResult.toString());
        }
        return activityStreamPosts;
    }

    /**
     * Mark the given posts as favourite or not, based on the favourites JSON array.
     *
     * @param posts list of posts from the USER's genie event.
     * @param favPosts the favourite posts returned by the API
     */
    public static ArrayList<Activitystreampost> getActivityStreamFavouritesFromJSON(ArrayList<Activitystreampost> posts, JSONArray favPosts) {
        // optLong gives 0 for an entry without an id, so such an entry adds 0 to favIds.
        int length = favPosts.length();
        ArrayList<Long> favIds = new ArrayList<>(length);


            for (int i = 0; i < length; i++) {
                try {
                    // Each entry must wrap the post under "activityStreamPost". An entry without
                    // it throws, is logged and is skipped.
                    favIds.add(favPosts.getJSONObject(i).getJSONObject("activityStreamPost").optLong("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // With no ids collected, the fav flags already on the posts are left as they are rather
        // than cleared.
        if (favIds.size() > 0) {
            for (Activitystreampost post : posts) {
                // For example, favIds [5, 9] with posts 5 and 7 marks 5 as favourite and 7 as not.
                if (favIds.contains(post.getId())) {
                    post.setFav(true);
                } else {
                    post.setFav(false);
                }
            }
        }
        // Returns the same list that was passed in, with its elements changed in place.
        return posts;
    }

    /**
     * Get the favourites from the api
     *
     * @param namespace the namespace of the current user
     * @param posts list of posts from the USER's genie event.
     * @throws IOException if there is an exception while making the call.
     */
    public static GetFavouritesResult getActivityStreamFavouritesFromNetwork(ArrayList<Activitystreampost> posts, long namespace) throws IOException {
        Context context = AlleRioApplication.getAppContext();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        // Asks the sync call for the favourites section only.
        String json = "{\"favouriteActivityStreamPosts\":true}";
        String url = ReachabilityManager.getInstance().getServer(context)
                        + SYNCMYEVENT_ENDPOINT;

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("EGNAMESPACE", Long.toString(namespace))
                .addHeader("AUTHORIZATION", NetworkBase.getVisitorAuthString(context))
                .build();
        Response response = client.newCall(request).execute();
        // Read without checking the status code. A body lacking data.favouriteActivityStreamPosts
        // ends in the JSONException branch.
        String responseString = response.body().string();
        GetFavouritesResult result;
        try {
            // Expected shape:
            // {"data":{"favouriteActivityStreamPosts":[{"activityStreamPost":{"id":...}}, ...]}}.
            final JSONArray favPosts = new JSONObject(responseString).getJSONObject("data").getJSONArray("favouriteActivityStreamPosts");
            result = new GetFavouritesResult(getActivityStreamFavouritesFromJSON(posts, favPosts), favPosts);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null signals an unparsable response. Network failures throw IOException instead.
            result = null;
        }
        return result;
    }

    /**
     * Take the JSONArray result from a network call and turn it into an ArrayList of entities
     *
     * @param result JSONarray to parse
     */
    public static ArrayList<Activitystreampost> parsePostsFromJSON(JSONArray result) {
        ArrayList<Activitystreampost> list = new ArrayList<>();
        
        // Returns an empty list for null input, never null.
        if (result == null) {
            //do not attempt to parse a null Json array
            return list;
        }
        
        // Entries that are not JSON objects are skipped. For example, three entries with one plain
        // string give two posts.
        for (int i = 0; i < result.length(); i++) {
            try {
                list.add((Activitystreampost) EGEntityFactory.createInstance(
                        GenieEntity.ACTIVITYSTREAMPOST, GenieJsonObject.fromRaw(result.getJSONObject(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  list;
    }

    /**
     * Persist a set of Activity Stream posts
     *
     * @param db             DB for updates
     * @param context        the LSS context.
     * @param listEntities   the ArrayList of Activity Stream posts to persist
     * @param deleteOthers set to true to delete all stored posts first,
     *                     leave false if adding to a current array of posts
     * @throws Exception if there is an exception thrown while persisting the JSON
     */
    public static void persistActivityStreamPosts(SQLiteDatabase db, Context context,
            ArrayList<Activitystreampost> listEntities,
            boolean deleteOthers) throws Exception {

        int count = 0;
        DatabaseWrapper wrapper = new DatabaseWrapper(db);

        // Empties the whole table, not only the ids absent from listEntities. It runs inside the
        // caller's transaction when one is open.
        if (deleteOthers) {
            EGEntity e = EGEntityFactory.createInstance(GenieEntity.ACTIVITYSTREAMPOST);
            e.doSQLiteDeleteAll(wrapper);
        }
        
        for (int it = 0; it < listEntities.size(); it++) {
            final JSONObject entityJson = ((GenieJsonObject) listEntities.get(it).getJson()).getRawObject();
            // Must precede doSQLiteUpdates so that the update sees the isFavourite key.
            entityJson.put("isFavourite", listEntities.get(it).isFav()); // Add the favourites flag here
            listEntities.get(it).doSQLiteUpdates(wrapper, null);
            count++;
        }

        Log.debug("^ LSS: persistEGEntities() - " + count + " " + GenieEntity.ACTIVITYSTREAMPOST + " persisted.");
    }

    /**
     * Persist a JSON array of entities
     *
     * @param db             DB for updates
     * @param array          JSONArray to parse
     * @param deleteOthers set to true to delete all the other entities from this table
     * @throws Exception if there is an exception thrown while persisting the JSON
     */
    public static void persistJsonArray(SQLiteDatabase db, Context context,
            GenieEntity entityType,
            JSONArray array,
            boolean deleteOthers) throws Exception {

        // array must not be null, since length() is called on it at once.
        int length = array.length();
        DatabaseWrapper wrapper = new DatabaseWrapper(db);

        int count = 0;
        // Empties the whole table for this entity type. With an empty array and deleteOthers true,
        // the table ends up empty.
        if (deleteOthers) {
            EGEntity e = EGEntityFactory.createInstance(entityType);
            e.doSQLiteDeleteAll(wrapper);
        }
        for (int it = 0; it < length; it++) {
            // A non-object element throws JSONException out of this method and aborts the caller's
            // transaction, whereas parsePostsFromJSON skips such elements.
            EGEntity entity = EGEntityFactory.createInstance(entityType, GenieJsonObject.fromRaw(array.getJSONObject(it)));
            entity.doSQLiteUpdates(wrapper, null);
            count++;
        }

        Log.debug("^ LSS: persistJsonArray() - " + count + " " + entityType + " persisted.");
    }
    
    /**
     * Set a new favourite status for a given Activity Stream post
     *
     * @param newDesiredState [TRUE] to set favourite, [FALSE] to unset favourite. Must specify valid state
     * @param id   the ID of the Activity Stream post to update
     * @param namespace the current users namespace
     * @throws IOException if an exception occurs while performing the network call
     */
    public static boolean setFavourite(boolean newDesiredState, long id, long namespace) throws IOException {

        Context context = AlleRioApplication.getAppContext();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        String url;
        // true picks addtofavourites and false picks removefromfavourites. For example, id 42
        // gives <server>/secure/rest/activitystreamposts/42/rpc/addtofavourites.
        if (newDesiredState) {
            url = String.format(
                    ReachabilityManager.getInstance().getServer(context)
                            + SET_FAV_ENDPOINT, Long.toString(id)
            );
        } else {
            url = String.format(
                    ReachabilityManager.getInstance().getServer(context)
                            + REMOVE_FAV_ENDPOINT, Long.toString(id)
            );
        }
        // Empty body: the id in the path and the headers carry everything the call needs.
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("EGNAMESPACE", Long.toString(namespace))
                .addHeader("AUTHORIZATION", NetworkBase.getVisitorAuthString(context))
                .build();
        Response response = client.newCall(request).execute();
        response.body().close();
        // True only for a 2xx status. Connection failures throw IOException rather than returning
        // false.
        return response.isSuccessful();
    }

    /**
     * id is unboxed for Long.toString, so a null id throws NullPointerException.
     */
    public static boolean deletePost(Long id, long namespace) throws IOException {
        Context context = AlleRioApplication.getAppContext();
        OkHttpClient client = new OkHttpClient();
        String url = String.format(
                ReachabilityManager.getInstance().getServer(context)
                        + DELETE_POST_ENDPOINT , Long.toString(id)
        );
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("EGNAMESPACE", Long.toString(namespace))
                .addHeader("AUTHORIZATION", NetworkBase.getVisitorAuthString(context))
                .build();
        Response response = client.newCall(request).execute();
        response.body().close();

        return response.isSuccessful();
    }

    /**
     * Report a post to event organisers.
     *
     * @param focus   the focus of the report
     * @param content the content type of the report
     * @param message the message to send to organisers
     * @param id the id of the Activity Stream post to report
     * @param namespace the namespace of the current user
     * @throws IOException if an exception occurs while performing the network call
     */
    public static boolean reportPost(String focus, String content, String message, long id, long namespace) throws IOException {
        Context context = AlleRioApplication.getAppContext();
        // String.valueOf turns a null argument into the text "null", which is sent as a quoted
        // string, not JSON null. For example, a null message gives "typeother":"null".
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // values are quoted and escaped so they cannot break the JSON body
        String json = String.format("{\"focus\":%s, \"content\":%s, \"typeother\":%s}",
                JSONObject.quote(String.valueOf(focus)), JSONObject.quote(String.valueOf(content)),
                JSONObject.quote(String.valueOf(message)));
        OkHttpClient client = new OkHttpClient();
        String url = String.format(
                ReachabilityManager.getInstance().getServer(context)
                        + REPORT_ENDPOINT, Long.toString(id));
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("EGNAMESPACE", Long.toString(namespace))
                .addHeader("AUTHORIZATION", NetworkBase.getVisitorAuthString(context))
                .build();
        Response response = client.newCall(request).execute();
        response.body().close();
        return response.isSuccessful();
    }

    /**
     * Result class to hold the posts and the favourite posts returned by the get favourites network call
     */
    public static class GetFavouritesResult {
        private final ArrayList<Activitystreampost> posts;
        private final JSONArray favPostsJSONArray;
        /**
         * posts is the list updated by getActivityStreamFavouritesFromJSON, and favPosts is the
         * raw array it was read from.
         */
        public GetFavouritesResult(ArrayList<Activitystreampost> posts, JSONArray favPosts) {
            this.posts = posts;
            this.favPostsJSONArray = favPosts;
        }
        public JSONArray getfavPostsJSONArray() {
            return favPostsJSONArray;
        }
        public ArrayList<Activitystreampost> getPosts() {
            return posts;
        }
    }

    /**
     * Encapsulates the params required to send off a report abuse request
     */
    public static class ReportPostParams {

        private final String focus;
        private final String content;
        private final long entityId;
        private final String message;
        private final long namespace;

        /**
         * message comes before entityId here, the same order reportPost takes.
         */
        public ReportPostParams(String focus, String content, String message, long entityId, long namespace) {
            this.focus = focus;
            this.content = content;
            this.entityId = entityId;
            this.message = message;
            this.namespace = namespace;
        }
        public long getNamespace() {return namespace;}
        public long getId() { return entityId; }
        public String getFocus() { return focus; }
        public String getContent() { return content; }
        public String getMessage() { return message; }
    }

    /**
     * Encapsulates params for favouriting/unfavouriting a post
     */
    public static class FavPostsRequestCursorParams {

        private final boolean shouldFav;
        private final long mNamespace;
        private final long entityId;

        /**
         * entityId comes before namespace, the same order setFavourite takes.
         */
        public FavPostsRequestCursorParams(boolean shouldFav, long entityId, long namespace) {
            this.shouldFav = shouldFav;
            this.entityId = entityId;
            this.mNamespace = namespace;
        }
        public long getNamespace() {return mNamespace;}
        public long getId() { return entityId; }
        public boolean shouldFav() { return shouldFav; }
    }

    /**
     * Encapsulates params for favouriting/unfavouriting a post
     */
    public static class FavPostsRequestJSONParams {

        private final boolean shouldFav;
        private final Activitystreampost entity;
        private final long namespace;

        public FavPostsRequestJSONParams(boolean shouldFav, Activitystreampost entity, long namespace) {
            this.shouldFav = shouldFav;
            this.entity = entity;
            this.namespace = namespace;
        }

        public long getNamespace() {return namespace; }
        public Activitystreampost getEntity() { return entity; }
        public boolean shouldFav() { return shouldFav; }

    }
    /**
     * Encapsulates params for getting posts from the endpoint
     */
    public static class GetPostsJSONRequestParams {

        private final int jsonRequestLimit;
        private final int jsonOffset;
        private final boolean deleteOtherOnPersist;

        /**
         * Argument order is limit, offset, deleteOthers, the same as doActivityStreamPostSync.
         */
        public GetPostsJSONRequestParams(int requestLimit, int offset, boolean deleteOthers) {
            this.jsonOffset = offset;
            this.jsonRequestLimit = requestLimit;
            this.deleteOtherOnPersist = deleteOthers;
        }

        public boolean deleteOtherOnPersist() { return deleteOtherOnPersist; }
        public int getJsonOffset() { return jsonOffset; }
        public int getJsonRequestLimit() { return jsonRequestLimit; }
    }
}

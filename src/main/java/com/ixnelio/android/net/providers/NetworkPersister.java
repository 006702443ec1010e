/*
 * Fetches server data over REST and stores it in several forms: dataversion records with their
 * delta files saved for later parsing, live entity pages written into SQLite, entity pages saved
 * as JSON files, single files by id, and deletion logs. Paged downloads loop on the next-range
 * start read from each response and stop when that value drops below zero or a request fails. They
 * can also report progress through DataSyncService broadcasts. The server URL, headers, namespace,
 * auth string and HTTP clients come from the NetworkBase superclass. downloadDeltasSince fills a
 * per-namespace deltas directory, and downloadDeltaFile writes each file into it.
 */
package com.ixnelio.android.net.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.container.DeltaReturn;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.DataVersion;
import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.container.NetworkResultGm;
import com.ixnelio.common.net.utils.HttpAction;
import com.ixnelio.common.services.dss.DataSyncServiceFields;
import com.ixnelio.common.utils.StreamUtils;
import com.ixnelio.common.utils.constants.NamespaceLists;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Provider which persists the networking operations.
 */
public class NetworkPersister extends NetworkBase {

  /**
   * Uses the visitor auth string and reads the namespace from the stored config fetched through
   * DataStoreSingleton.
   */
  public NetworkPersister(Context context) {
    super(context,
          getVisitorAuthString(context),
          DataStoreSingleton.getInstance(context).getConfig(context,
                                                            false).getNamespace());
  }

  /**
   * Uses the visitor auth string with an explicit namespace, so no config lookup happens.
   */
  public NetworkPersister(Context context, long namespace) {
    super(context,
          getVisitorAuthString(context),
          namespace);
  }

  /**
   * Uses the auth string the caller supplies and reads the namespace from the stored config, as
   * the first constructor does.
   */
  public NetworkPersister(Context context, String auths) {
    super(context,
          auths,
          DataStoreSingleton.getInstance(context).getConfig(context,
                                                            false).getNamespace());
  }

  public NetworkPersister(Context context, String auths, long namespace) {
      super(context,
            auths,
            namespace);
  }

  /**
   * Progress-type broadcast carrying a position and a total. downloadDeltaFile calls it with the
   * delta's index in the list and the list length.
   */
  private void broadcastSyncUpdateMessage(int offsetStart,
                                          int offsetLimit,
                                          String message) {
    DataSyncService.sendSyncUpdateBroacast(getContext(),
                                           DataSyncServiceFields.SYNC_UPDATE_PROGRESS,
                                           offsetStart,
                                           offsetLimit,
                                           message);
  }

  /**
   * Message-only broadcast, where -1 in both offset slots marks that no progress numbers apply.
   */
  private void broadcastSyncUpdateMessage(String message) {
    DataSyncService.sendSyncUpdateBroacast(getContext(), DataSyncServiceFields.SYNC_UPDATE_MESSAGE, -1, -1, message);
  }

  /**
   * Compares canonical paths, so '..' segments and symlinks are resolved before the check. A
   * separator is appended to the base first, so a sibling such as /data/deltas2/x does not count
   * as inside /data/deltas. Canonicalization can throw IOException, and the caller's catch turns
   * that into a false return.
   */
  private static boolean isInsideDirectory(String directory, String path) throws IOException {
    final String base = new File(directory).getCanonicalPath();
    final String target = new File(path).getCanonicalPath();
    return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Fetches one delta body by dataversion name and writes it under the namespace's deltas
   * directory as deltaFileToSave. It returns true only when the request succeeds, the target path
   * stays inside that directory and downloadStream reports success. A non-success status falls
   * through to the final false without logging.
   */
  private boolean downloadDeltaFile(int entityCounter, int entityEventMax,
      final String delta, String deltaFileToSave) {

    IgnitedHttpRequest getDeltaReq = mIgnitedHttp.get(getRestServer(getContext())
                                                      + "/secure/rest/dataversions/"
                                                      + delta
                                                      + "/rpc/delta");
    getNetworkHeaderUtils().addRequestHeaders(getDeltaReq, null);

    Log.info("^ NET: Getting delta " + delta + "...");
    // entityCounter and entityEventMax are the loop index and total from downloadDeltasSince, so a
    // listener sees, for example, 2 of 5.
    broadcastSyncUpdateMessage(entityCounter, entityEventMax, "Downloading update " + delta);
    try {
      //======================================================================
      // Send request then save the body to the deltas directory.
      //======================================================================
      IgnitedHttpResponse getDeltaRes = getDeltaReq.send();
      int getDeltaResCode = getDeltaRes.getStatusCode();

      if (NetworkUtils.isRequestSuccessful(getDeltaReq, getDeltaResCode)) {
        String destinationDirectory = DeltaUtils.getFullDeltasDirectory(getContext(),
            getNamespace());
        // The directory string is used as a plain prefix with no separator added here. If
        // DeltaUtils returns it without a trailing separator, the containment check on the next
        // line fails and the download is refused.
        final String fullPathToDeltaFile = destinationDirectory + deltaFileToSave;
        // deltaFileToSave embeds the timestamp and name from the server response. A name
        // containing '..' or separators could resolve elsewhere, so such a name is refused before
        // anything is written.
        if (!isInsideDirectory(destinationDirectory, fullPathToDeltaFile)) {
          Log.err("^ NET: getDelta() invalid file name for " + delta);
          return false;
        }
        if (downloadStream(getResponseBody(getDeltaRes), fullPathToDeltaFile)) {
          Log.info("^ NET: getDelta() Got delta " + delta + "( " + deltaFileToSave + ")");
          return true;
        } else {
          Log.err("^ NET: getDelta() error getting " + delta);
          return false;
        }
      }
    } catch (ConnectException ce) {
      Log.err("^ NET: getDelta( " + delta + ") ConnectException.", ce);
    } catch (IOException ioe) {
      Log.err("^ NET: getDelta( " + delta + ") IOException.", ioe);
    }
    // Reached on a non-success status or after a caught exception.
    return false;
  }

  /**
   * Downloads the dataversions newer than the given timestamp and their delta files.
   *
   * @param timestamp only dataversions after this timestamp are fetched.
   * @return the downloaded deltas, or null on error.
   */
  public DeltaReturn downloadDeltasSince(String timestamp) {
    DeltaReturn returnValue = new DeltaReturn();

    // Each pair holds a saved delta file name and the fileFormatVersionJson parser version to use
    // on that file, kept in the order the server listed them.
    List<Pair<String, Integer>> deltas = new ArrayList<Pair<String, Integer>>();

    //======================================================================
    // Check that the directory exists.
    //======================================================================
    if (!new File(DeltaUtils.getFullDeltasDirectory(getContext(), getNamespace())).exists()) {
      // Creates the per-namespace deltas directory if it is missing; the result of mkdirs is not
      // checked.
      new File(DeltaUtils.getFullDeltasDirectory(getContext(), getNamespace())).mkdirs();
    }

    // Log.Debug Memory available
    logMemClass();

    GenieConnectDatabase egdb = getDatastore().getDB();
    final SQLiteDatabase db = egdb.getWritableDatabase();

    // %3E is the percent-encoded '>', so the query asks for live dataversions whose timestamp is
    // greater than the given one, sorted by timestamp.
    String url = getRestServer(getContext())
                                            + "/secure/rest/" + "dataversions?liveStatus="
                                            + NetConstants.DATA_LIVE_STATUS
                                              + "&timestamp=%3E" + timestamp + "&sort(timestamp)";
    Log.debug("^ NET: getDeltasSince(): " + url);
    IgnitedHttpRequest getDeltasReq = mIgnitedHttp.get(url, false);
    getNetworkHeaderUtils().addRequestHeaders(getDeltasReq, null);

    Log.info("^ NET: Getting deltas since " + timestamp + "...");

    // Remove any existing delta files
    NetworkUtils.clearDirectory(getContext(),
                                DeltaUtils.getFullDeltasDirectory(getContext(),
                                                                  getNamespace()));

    // The deltas directory is passed to clearDirectory before any request is sent, whatever
    // happens below.
    try {
      //======================================================================
      // Send request then grab the body as a string.
      //======================================================================
      IgnitedHttpResponse getDeltasRes = getDeltasReq.send();
      int getDeltasResCode = getDeltasRes.getStatusCode();

      if (NetworkUtils.isRequestSuccessful(getDeltasReq, getDeltasResCode)) {

        // The whole dataversion list is read into memory as one string; only the delta bodies are
        // streamed to disk.
        final JSONArray deltasJsonJSONArray = new JSONArray(getResponseBodyAsString(getDeltasRes));

        // Decide which parser to use for the delta array
        int newFileOrLiveParser =
                               DeltaUtils.getDeltaParserToUse(deltasJsonJSONArray, getMemClass());
        // DeltaUtils picks a parser from the list and the device memory class. Both LIVE_PARSER
        // and SHOULD_NOT_PARSE return at once, with no dataversions stored, no files downloaded
        // and deltas left at DeltaReturn's default, so the caller must branch on the parser
        // version.
        if (newFileOrLiveParser == DeltaUtils.LIVE_PARSER) {
          Log.warn("^ NET: Using Live Parser");
          returnValue.setDeltaParserVersion(newFileOrLiveParser);
          return returnValue;
        }
        if (newFileOrLiveParser == DeltaUtils.SHOULD_NOT_PARSE) {
          Log.err("^ NET: SHOULD NOT PARSE!");
          returnValue.setDeltaParserVersion(newFileOrLiveParser);
          return returnValue;
        }

        //======================================================================
        // Transaction
        //======================================================================
        try {
          // Dataversion rows are written inside one transaction, which is marked successful only
          // after every delta file has downloaded.
          db.beginTransaction();

          final int length = deltasJsonJSONArray.length();
          for (int i = 0; i < length; i++) {
            final JSONObject dataVersionJSONObject = deltasJsonJSONArray.getJSONObject(i);

            // ====================================================================================
            // Store the dataversion, then download its delta file and keep
            // the list of downloaded files so that we know which to parse.
            // ====================================================================================
            final DataVersion dv = new DataVersion();
            // The DataVersion is written before its file is fetched. If a later download fails,
            // the row sits in a transaction that is never marked successful.
            dv.fromJSON(GenieJsonObject.fromRaw(dataVersionJSONObject));
            dv.doSQLiteUpdates(new DatabaseWrapper(db), null);

            // optString returns an empty string rather than null when the key is missing. The null
            // checks below therefore pass for entries that lack a name or a timestamp.
            final String delta = dataVersionJSONObject.optString("name");
            final String deltaTimestamp = dataVersionJSONObject
                .optString("timestamp", "");
            // Defaults to parser format 1 when the dataversion omits fileFormatVersionJson.
            final int deltaParserVersion = dataVersionJSONObject.optInt(
                                                                            "fileFormatVersionJson",
                                                                            1);

            if ((delta != null) && (deltaTimestamp != null)) {
              // Example: timestamp 'a b:c' with name 'd' gives the file name 'a_b_c%%%d'.
              final String deltaFileToSave = deltaTimestamp
                  // Remove potential spaces and colons in timestamp
                  .replace(" ", "_").replace(":", "_").trim()
                  + "%%%" + delta;

              final boolean successfulDownload = downloadDeltaFile(i, length, delta,
                                                                   deltaFileToSave);

              // Each success updates latestVersionName, so after the loop it names the last
              // dataversion downloaded.
              if (successfulDownload) {
                deltas.add(new Pair<String, Integer>(deltaFileToSave, deltaParserVersion));
                returnValue.setLatestVersionName(delta);
              } else {
                // A single failed download abandons the whole batch: deltas are nulled and
                // LIVE_PARSER is reported. Returning here skips setTransactionSuccessful, so the
                // finally block hands DbHelper.endTransaction a transaction that was never marked
                // successful.
                returnValue.setDeltas(null);
                returnValue.setDeltaParserVersion(DeltaUtils.LIVE_PARSER);
                return returnValue;
              }
            }
          }
          // Reached only when every entry has downloaded; this marks the dataversion writes for
          // commit.
          db.setTransactionSuccessful();
        } catch (SQLiteException e) {
          e.printStackTrace();
          // A database error returns null, and the finally block still ends the transaction.
          return null;
        } finally {
          DbHelper.endTransaction(db);
        }

        // Only the file-parser case reaches this point, so the parser version chosen earlier is
        // recorded.
        returnValue.setDeltaParserVersion(newFileOrLiveParser);
        Log.info("^ NET: Got deltas.");
      }
    } catch (ConnectException ce) {
      Log.err("^ NET: getDeltasSince( " + timestamp + ") ConnectException.", ce);
      // Network, JSON and I/O failures return null rather than a DeltaReturn, which sets them
      // apart from the LIVE_PARSER fallback.
      return null;
    } catch (JSONException je) {
      Log.err("^ NET: getDeltasSince( " + timestamp + ") JSONException.", je);
      return null;
    } catch (IOException ioe) {
      Log.err("^ NET: getDeltasSince( " + timestamp + ") IOException.", ioe);
      return null;
    }

    // A non-success status on the list request also ends here, with an empty list and the parser
    // version left at DeltaReturn's default.
    returnValue.setDeltas(deltas);
    return returnValue;
  }

  /**
   * Downloads the live version of entities from the REST API interface.
   *
   * @param entity Genie Connect entity to download.
   * @param id id of an single entity to download or Null to download all.
   * @param db instance of the database to update.
   */
  public NetworkResult downloadEntities(GenieEntity entity,
                                        String id,
                                        String dataversion,
                                        String timestamp,
                                        SQLiteDatabase db) {
      // Same as the six-argument form, with progress broadcasts turned off.
      return downloadEntities(entity,
                              id,
                              dataversion,
                              timestamp,
                              db,
                              false);
  }

  /**
   * Pages through an entity's live records, or fetches a single record when id is set, and writes
   * each one into db through doSQLiteUpdates tagged with dataversion. With a null db, records are
   * parsed and then discarded. The returned NetworkResult reflects the last request: either
   * success with its status code, or the failure and an internal error code.
   */
  public NetworkResult downloadEntities(GenieEntity entity,
                                        final String id,
                                        String dataversion,
                                        String timestamp,
                                        SQLiteDatabase db,
                                        boolean broadCastUpdate) {
    String entityName = null;
    // A null entity still builds a request, using the literal path segment 'null'.
    if (entity == null) {
      entityName = "null";
    } else {
      entityName = entity.getEntityName();
    }

    JsonReader reader = null;
    // Gson is used only to pull one array element at a time off the stream, so a large page is
    // never loaded whole.
    Gson gson = new GsonBuilder().create();

    Log.info("^ NET: Getting Live '" + entityName + "' for app (" + getNamespace()
        + "), version (" + ((dataversion == null) ? "LIVE" : dataversion) + ")...");

    int httpResponseCode = -1;
    int offsetStart = 0;

    final int offsetLimit = getOffsetLimit(false);

    DatabaseWrapper database = new DatabaseWrapper(db);

    boolean worked = true;

    NetworkResult result = new NetworkResult(HttpAction.GET);
    // The loop always runs at least once, because worked starts true and offsetStart starts at 0.
    // Each pass overwrites this initial success with code -1.
    result.setIsSuccesful(worked, httpResponseCode, null);

    long timeStart = System.currentTimeMillis();

    //======================================================================
    // Loop through all entities for this app
    //======================================================================
    while ((worked) && (offsetStart >= 0)) {

      // After each page, offsetStart is replaced by getNextRangeStart on the response, and the
      // loop stops when that value is negative or any step fails. With an id set, the URL drops
      // the paging parameters and targets one record, but ending the loop still depends on the
      // next-range start read from the response.
      String params = getUrlParams(true, offsetStart,
                                   offsetLimit,
                                   timestamp,
                                   null,
                                   null);
      String url = getRestServer(getContext()) + "/secure/rest/" + entityName
          + ((id == null) ? params : ("/" + id));

      // Each page opens a fresh connection through OkUrlFactory on the shared client from
      // getOkHttpClient.
      final OkHttpClient okHttpClient = getOkHttpClient();

      HttpURLConnection httpURLConnection =
                                            new OkUrlFactory(okHttpClient).open(NetworkUtils
                                                                                .getUrl(url));

      // dataversion is handed to the header helper here, whereas the delta and delete requests
      // pass null.
      getNetworkHeaderUtils().addRequestHeaders(httpURLConnection, dataversion);

      try {
        //======================================================================
        // Send request then grab the body as a string.
        //======================================================================
        httpURLConnection.connect();
        httpResponseCode = httpURLConnection.getResponseCode();

        if (!NetworkUtils.isRequestSuccessful(httpURLConnection, httpResponseCode)) {
          // Bad response so log and bubble the fact error has occured.
          Log.warn("^ NET: HTTP code " + httpResponseCode + " for " + entityName);
          Log.warn("^ NET: The URL was " + url);
          // Closing the unread error body releases the connection.
          StreamUtils.close(httpURLConnection.getErrorStream());

          worked = false;

          result.setIsSuccesful(false, httpResponseCode,
                                NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
          break;
        }

        // Range headers are read before the body. A negative next start ends the loop once this
        // page has been stored.
        offsetStart = getNextRangeStart(httpURLConnection);
        final int offsetEnd = getRangeMax(httpURLConnection);

        // Broadcasts only when requested and when both range values are known, for example
        // 'Downloading X (100 / 450)'.
        if (broadCastUpdate && (offsetStart != -1) && (offsetEnd != -1)) {
          broadcastSyncUpdateMessage("Downloading " + entityName + " (" + offsetStart + " / "
              + offsetEnd + ")");
        }

        Log.info("^ NET: HTTP code " + httpResponseCode + " for " + entityName
            + " (" + offsetStart + " / " + offsetEnd + ")");

        // Each successful page resets the result to success with the latest status code.
        result.setIsSuccesful(worked, httpResponseCode, null);

        // A single record arrives as one JSON object and is read fully into memory; a list arrives
        // as a JSON array and is streamed.
        if (id != null) {
          final EGEntity entityType = EGEntityFactory.
          createInstance(entity,
                         GenieJsonObject.fromRaw
                         (new JSONObject(getResponseBodyAsString(httpURLConnection))));
          if (db != null) {
            entityType.doSQLiteUpdates(database, dataversion);
          }
        } else {
          // JsonReader walks the array one element at a time. Each element is turned back into
          // text and reparsed as an org.json JSONObject, because EGEntityFactory takes a
          // GenieJsonObject built from one.
          reader = new JsonReader(new InputStreamReader(getResponseBody(httpURLConnection)));
          reader.beginArray();
          while (reader.hasNext()) {
            final JsonElement element = gson.fromJson(reader, JsonElement.class);

            final EGEntity entityType = EGEntityFactory.
                                                        createInstance(entity,
                                                                       GenieJsonObject
                                                                                      .fromRaw
                                                                                         (new JSONObject(element
                                                                                                               .toString())));

            //======================================================================
            // Add or Update to Database
            //======================================================================
            if (db != null) {
              entityType.doSQLiteUpdates(database, dataversion);
            }
          }
          reader.endArray();
        }
      } catch (ConnectException ce) {
        Log.err("^ NET: downloadLiveData() for '" + entityName + "'"
                + " ConnectException: " + ce.getMessage());
        Log.err("^ NET: The URL was " + url);
        ce.printStackTrace();

        // Records already written, from earlier pages or earlier in this page, stay in db; the
        // failure only stops further pages.
        worked = false;

        result.setIsSuccesful(false, httpResponseCode,
                              NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
      } catch (JSONException je) {
        Log.err("^ NET: downloadLiveData() for '" + entityName + "'" + " JSONException: "
            + je.getMessage());
        Log.err("^ NET: The URL was " + url);
        je.printStackTrace();

        worked = false;

        // worked is false at this point, so this records a failure with JSON_EXCEPTION.
        result.setIsSuccesful(worked,
                              httpResponseCode,
                              NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
      } catch (IOException ioe) {
        Log.err("^ NET: downloadLiveData() for '" + entityName + "'" + " IOException: "
            + ioe.getMessage());
        Log.err("^ NET: The URL was " + url);
        ioe.printStackTrace();

        worked = false;

        result.setIsSuccesful(worked, httpResponseCode,
                              NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
      } catch (JsonSyntaxException jse) {
        // Gson's JsonSyntaxException is unchecked and is thrown for a malformed array element. It
        // is mapped to the same JSON_EXCEPTION code as org.json errors.
        Log.err("^ NET: downloadLiveData() for '" + entityName + "'" + " JsonSyntaxException: "
            + jse.getMessage());
        Log.err("^ NET: The URL was " + url);
        jse.printStackTrace();

        worked = false;

        result.setIsSuccesful(worked,
                              httpResponseCode,
                              NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
      } finally {
        // Closes the stream reader after each page; reader stays null when only single-record
        // requests have run.
        StreamUtils.close(reader);
      }
    } /* While */

    long timeEnd = System.currentTimeMillis();
    // Timing is logged only for list downloads.
    if (id == null) {
      Log.debug("^ NET: downloadLiveData() - '" + entityName + "'" + " Time taken: "
              + StringUtils.getHumanReadableTime(timeEnd - timeStart));
    }

    return result;
  }

  /**
   * Downloads the entity and writes the response to the given path.
   * Useful if downloading the file at a later time.
   *
   * @param entity
   * @param dataversion
   * @param serviceUpdate true to broadcast progress updates.
   * @param file destination directory to save the files to.
   */
  public NetworkResult downloadEntitiesToFile(GenieEntity entity,
                                              String dataversion,
                                              boolean serviceUpdate,
                                              File file) {
    String entityName = null;
    if (entity == null) {
      entityName = "null";
    } else {
      entityName = entity.getEntityName();
    }

    int offsetLimit = -1;
    // Smaller page size for subsessions of this namespace
    if ((entity == GenieEntity.SUBSESSION) && (mNamespace == NamespaceLists.NAMESPACE_SBL_2014)) {
       offsetLimit = 50;
    } else {
       offsetLimit = getOffsetLimit(false);
    }
    Log.info("^ NET: Download '" + entityName + "' for app (" + getNamespace() + "), version ("
        + ((dataversion == null) ? "LIVE" : dataversion) + ")...");

    int offsetStart = 0;
    boolean worked = true;

    // Null only until the first pass. The loop always runs once because worked starts true and
    // offsetStart starts at 0, so the method never returns null.
    NetworkResultGm result = null;

    long timeStart = System.currentTimeMillis();

    //======================================================================
    // Loop through all entities for this app
    //======================================================================
    while ((worked) && (offsetStart >= 0)) {

      // Unlike downloadEntities, the timestamp slot is passed as null.
      String params = getUrlParams(true, offsetStart, offsetLimit, null, null, null);
      String url = getRestServer(getContext()) + "/secure/rest/" + entityName + params;

      // Each page goes to its own file named after the entity and the page's start offset. For
      // example, if the server reports next starts of 100 and then 200, the pages land in
      // <entity>_0.json, <entity>_100.json and <entity>_200.json inside the given directory.
      result = downloadGmFileV2(url, file.getAbsolutePath() +
                                     File.separator +
                                     entityName +
                                     "_" +
                                     offsetStart +
                                     ".json",
                                dataversion);

      // Success is checked twice: the result's own flag from downloadGmFileV2, and the status code
      // through isRequestSuccessful.
      int httpResponseCode = result.getResponseCode();
      if (result.isSuccesful() &&
          NetworkUtils.isRequestSuccessful(HttpAction.UNKNOWN,
                                           httpResponseCode)) {
        // The next start comes from the range headers saved by downloadGmFileV2; a negative value
        // ends the loop after this page.
        offsetStart = result.getNextRangeStart();
        final long offsetEnd = result.getRangeMax();

        if (serviceUpdate &&
            (offsetStart != -1) && (offsetEnd != -1)) {
          broadcastSyncUpdateMessage("Downloading " + entityName + " (" +
                                                      offsetStart +
                                                      " / " +
                                                      offsetEnd +
                                                      ")");
        }
        Log.info("^ NET: HTTP code " +
                 httpResponseCode +
                 " for " +
                 entityName +
                 " (" +
                 offsetStart +
                 " / " +
                 offsetEnd +
                 ")");
      } else {
        // Bad response so log and bubble the fact error has occured.
        Log.warn("^ NET: HTTP code " + httpResponseCode + " for " + entityName);
        Log.warn("^ NET: The URL was " + url);
        worked = false;
        // Any failure is recorded here as HTTP_NOT_2xx, including an I/O or URL error inside
        // downloadGmFileV2, replacing the internal code set there. Files already written for
        // earlier pages remain on disk.
        result.setIsSuccesful(worked,
                              result.getResponseCode(),
                              NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
      } /* Response check */
    } /* While */

    long timeEnd = System.currentTimeMillis();
    Log.debug("^ NET: downloadEntitiesToFile() - '" + entityName + "'" + " Time taken: "
        + StringUtils.getHumanReadableTime(timeEnd - timeStart));

    // Returns the result of the last page request.
    return result;
  }

  /**
   * Downloads a files given the file id.
   * @param dataFileId
   * @param saveFileAs
   * @return boolean True if okay.
   */
  public boolean downloadFileByFileId(final String dataFileId, String saveFileAs) {
    // The body is saved through downloadGmFile, so neither the shared header helper nor the OkHttp
    // client is involved.
    String url = getRestServer(getContext()) + "/secure/download/?dataFileId=" + dataFileId;
    return downloadGmFile(url, saveFileAs);
  }

  /**
   * @param url
   * @param saveFileAs Full path to save file and including filename and extention.
   * @return true if the file was downloaded.
   */
  @SuppressWarnings("resource")
  @Deprecated
  public boolean downloadGmFile(String url, String saveFileAs) {

    Log.info("^ NET: downloadFile() - donwloading " + url);

    InputStream in = null;
    FileOutputStream fos = null;
    BufferedOutputStream bout = null;

    try {
      final URL u = new URL(url);
      // Uses a plain URLConnection, with three headers set here by hand instead of through
      // getNetworkHeaderUtils. No status check is made; for an HTTP connection, an error status
      // makes getInputStream throw, which becomes a false return.
      URLConnection uc = u.openConnection();
      uc.setRequestProperty("AUTHORIZATION", getAuthString());
      uc.setRequestProperty("EGNAMESPACE", String.valueOf(getNamespace()));
      uc.setRequestProperty("X-GC-PLATFORM-VERSION",
                            "2.70");

      in = uc.getInputStream();

      // Ensure we have the destination file and the directory structure
      File f = new File(saveFileAs);

      // Parent directories are created first and the result of mkdirs is ignored. A failure there
      // surfaces as an IOException from FileOutputStream.
      if (f.getParent() != null) {
        File d = new File(f.getParent());
        d.mkdirs();
      }

      fos = new FileOutputStream(f);
      bout = new BufferedOutputStream(fos, 1024);
      byte[] data = new byte[1024];

      int x = 0;
      // Copies in 1 KB chunks until read returns -1; closing bout also closes fos beneath it.
      while ((x = in.read(data, 0, 1024)) >= 0)
        bout.write(data, 0, x);

      // Closed explicitly so that a flush failure is raised as IOException and returns false. On
      // the exception paths, the finally block calls StreamUtils.close on both streams.
      bout.close();
      in.close();
    } catch (MalformedURLException mue) {
      Log.err("^ NET: downloadFile() - MalformedURLException: " + mue.getMessage());
      mue.printStackTrace();
      return false;
    } catch (IOException ioe) {
      Log.err("^ NET: downloadFile() - IOException: " + ioe.getMessage());
      ioe.printStackTrace();
      return false;
    } finally {
      StreamUtils.close(bout);
      StreamUtils.close(in);
    }

    Log.info("^ NET: downloadFile() - download completed.");
    // True means only that the copy loop finished without an exception.
    return true;
  }

  /**
   * New version.
   * @param urlString
   * @param saveFileAs
   * @param dataversion
   * @return the result, including the range headers of the response.
   */
  private NetworkResultGm downloadGmFileV2(String urlString, String saveFileAs, String dataversion) {
    Log.info("^ NET: downloadFile() - downloading " + urlString);
    Log.debug("^ NET: downloadFile() -          to " + saveFileAs);

    // Every path below sets success or failure on the result before it is returned.
    NetworkResultGm result = new NetworkResultGm(HttpAction.GET);
    int httpResponseCode = -1;

    InputStream in = null;
    FileOutputStream fos = null;
    BufferedOutputStream bout = null;

    HttpURLConnection uc = null;

    try {
      // Clones the shared client so that the 200-second connect timeout applies only to this
      // download.
      final OkHttpClient okHttpClient = getOkHttpClient().clone();
      okHttpClient.setConnectTimeout(200, TimeUnit.SECONDS);

      uc = new OkUrlFactory(okHttpClient).open(NetworkUtils.getUrl(urlString));

      getNetworkHeaderUtils().addRequestHeaders(uc, dataversion);

      uc.connect();
      httpResponseCode = uc.getResponseCode();
      if (NetworkUtils.isRequestSuccessful(uc,
                                           httpResponseCode)) {
        // Range headers are stored on the result before the body is read, so
        // downloadEntitiesToFile can page on them.
        final int offsetStart = getNextRangeStart(uc);
        final int offsetEnd = getRangeMax(uc);

        result.setNextRangeStart(offsetStart);
        result.setRangeMax(offsetEnd);

        in = getResponseBody(uc);

        // Ensure we have the destination file and the directory structure
        File f = new File(saveFileAs);
        // A missing destination directory is created here. If creation fails, opening the stream
        // throws and the result carries IO_EXCEPTION.
        if (f.getParent() != null) {
          final File d = new File(f.getParent());
          d.mkdirs();
        }

        fos = new FileOutputStream(f);
        bout = new BufferedOutputStream(fos, 1024);
        byte[] data = new byte[1024];

        int x = 0;
        while ((x = in.read(data, 0, 1024)) >= 0)
          bout.write(data, 0, x);

        bout.close();
        in.close();

        // A success is tagged with EgInternalErrorCode.UNKNOWN as its internal code.
        result.setIsSuccesful(true, httpResponseCode,
                              NetworkResult.EgInternalErrorCode.UNKNOWN);
      } else {
        // On a non-success status no file is created, and the range fields stay at
        // NetworkResultGm's defaults.
        result.setIsSuccesful(false,
                              httpResponseCode,
                              NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
      }
    } catch (MalformedURLException mue) {
      Log.err("^ NET: downloadFile() - MalformedURLException: " + mue.getMessage());
      mue.printStackTrace();

      // httpResponseCode is still -1 here, since no response has been read.
      result.setIsSuccesful(false, httpResponseCode,
                            NetworkResult.EgInternalErrorCode.MALFORMED_URL);
    } catch (IOException ioe) {
      Log.err("^ NET: downloadFile() - IOException: " + ioe.getMessage());
      ioe.printStackTrace();

      // If the I/O failure happened during the body copy, the status code is already set and a
      // partial file may remain on disk.
      result.setIsSuccesful(false, httpResponseCode,
                            NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
    } finally {
      StreamUtils.close(bout);
      StreamUtils.close(in);
    }

    Log.info("^ NET: downloadFile() - download completed.");
    return result;
  }

  /**
   * Download the delete entries for the given entity.
   * @param entity
   * @param timestamp
   * @param db
   * @return List<EntityType> List of EntityTypes if db is null, otherwise an empty list.
   */
  public List<EGEntity> downloadLiveDeletes(GenieEntity entity,
                                            String timestamp,
                                            SQLiteDatabase db) {
    // Fetches the deletion log for one entity. With db set, each entry is applied through
    // doSQLiteDeletes; with a null db, entries are collected for the caller. entity must be
    // non-null, since its name is read at once.
    EGEntity entityType;
    List<EGEntity> deletes = new ArrayList<EGEntity>();

    String entityName = entity.getEntityName();

    String params = "?entityName=" + entityName;
    // Without a timestamp, the whole deletion log for the entity is requested; with one, only
    // entries after it ('%3E' is '>').
    params += ((timestamp == null) ? "" : "&timestamp=%3E" + timestamp);
    String url = getRestServer(getContext()) + "/secure/rest/logdelete" + params;

    IgnitedHttpRequest req = mIgnitedHttp.get(url);
    getNetworkHeaderUtils().addRequestHeaders(req, null);

    Log.info("^ NET: Getting deletions for " + entityName + "...");

    try {
      //======================================================================
      // Send request then grab the body as a string.
      //======================================================================
      IgnitedHttpResponse res = req.send();
      int resCode = res.getStatusCode();

      if (NetworkUtils.isRequestSuccessful(req, resCode)) {
        final JSONArray jsonArray = new JSONArray(getResponseBodyAsString(res));
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {

          // Each JSON entry becomes an instance of the entity type, looked up again from its name.
          entityType = EGEntityFactory.createInstance(GenieEntity.fromString(entityName),
                                            GenieJsonObject.fromRaw(jsonArray
                                                           .getJSONObject(i)));
          // Delete from database
          if (db != null) {
            // A new DatabaseWrapper is made for each entry, around the same db.
            entityType.doSQLiteDeletes(new DatabaseWrapper(db));
          } else {
            deletes.add(entityType);
          }
        }

        Log.info("^ NET: Got deletions for " + entityName + ".");
      }
    } catch (ConnectException ce) {
      // Failures are only printed. The method still returns whatever entries were collected before
      // the error, or an empty list on a non-success status.
      ce.printStackTrace();
    } catch (JSONException je) {
      je.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return deletes;
  }

}

/*
 * Downloads every page of one entity's REST listing into numbered JSON files and reports progress
 * through the notification handler. downloadEntitiesToFile loops, building each page URL from
 * getUrlParams and passing it to downloadGmFileV2, which fetches and saves that page. The loop
 * takes the next offset from the returned range data and stops when it is -1 or a page fails.
 * downloadGmFileV2 does one request on a clone of the shared OkHttp client and streams the body
 * straight to disk.
 */
package com.ixnelio.common.net.providers;

import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.container.NetworkResultGm;
import com.ixnelio.common.net.utils.HttpAction;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.services.dss.DataSyncServiceFields;
import com.ixnelio.common.utils.Log;
import com.ixnelio.common.utils.StreamUtils;
import com.ixnelio.common.utils.string.CommonStringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

public class CommonNetworkPersister extends CommonNetworkBase {
    private INotificationHandler mNotificationHandler;
    
    public CommonNetworkPersister(final Long namespace, final INotificationHandler notificationHandler ) {
        super(namespace);
        mNotificationHandler = notificationHandler;
    }
    
    /**
     * Progress broadcast that carries current and maximum counts alongside the text.
     */
    private void broadcastSyncUpdateMessage(final int current, final int max, final String message) {
        mNotificationHandler.sendSyncUpdateBroacast(DataSyncServiceFields.SYNC_UPDATE_PROGRESS, current, max, message);
    }
    
    /**
     * Message-only broadcast; -1 for both counts marks that there is no progress value.
     */
    private void broadcastSyncUpdateMessage(final String message) {
        mNotificationHandler.sendSyncUpdateBroacast(DataSyncServiceFields.SYNC_UPDATE_MESSAGE, -1, -1, message);
    }
    
    /**
     * Downloads all pages of the given entity and writes each page to a JSON file
     * in baseDir. It may call {@link #broadcastSyncUpdateMessage(String)}.
     * @param dataVersion The version of data to download.
     * @return A result telling us whether things went smoothly or not
     */
    public NetworkResult downloadEntitiesToFile(GenieEntity entity, String dataVersion, boolean broadCastUpdate, File baseDir) {
        // A null entity becomes the literal name "null", so logging and URL building still get a
        // string.
        String entityName = entity == null ? "null" : entity.getEntityName();
        int nextOffset = 0;
        // Not device-appropriate, so the size is 500 for the two listed namespaces and 1000
        // otherwise.
        int offsetLimit = getOffsetLimit(false);
        boolean runOk = true;
        NetworkResultGm result = null;

        Log.info("^ NET: Download '" + entityName + "' for app (" + mNamespace + "), version (" + ((dataVersion == null) ? "LIVE" : dataVersion)
                + ")...");

        long time1 = System.currentTimeMillis();

        // nextOffset starts at 0, so at least one page is fetched. It becomes -1 after the last
        // page, per getNextRangeStart, which ends the loop.
        while (runOk && (nextOffset >= 0)) {
        	String params = getUrlParams(true, nextOffset, offsetLimit, null, null, null);
        	String url = PlatformManager.platform().getNetworkSettings().getServerName() + NetConstants.REST_ENDPOINT + entityName + params;

            // Each page goes to its own file named after the entity and the page's offset. For
            // example, entity "trophies" at offset 500 is saved as trophies_500.json under
            // baseDir.
            result = downloadGmFileV2(url, baseDir.getAbsolutePath() + File.separator + entityName + "_" + nextOffset + ".json",
                    dataVersion);
            int responseCode = result.getResponseCode();

            // Both the download's own success flag and the code must pass; with UNKNOWN only 200
            // counts as success.
            if (result.isSuccesful() && CommonNetworkUtils.isRequestSuccessful(HttpAction.UNKNOWN, responseCode)) {
                nextOffset = result.getNextRangeStart();

                long maxOffset = result.getRangeMax();

                // Progress is broadcast only while more pages remain and the total is known.
                if (broadCastUpdate && (nextOffset != -1) && (maxOffset != -1)) {
                    broadcastSyncUpdateMessage("Downloading " + entityName + " (" + nextOffset + " / " + maxOffset + ")"); //TODO: Language
                }

                Log.info("^ NET: HTTP code " + responseCode + " for " + entityName + " (" + nextOffset + " / " + maxOffset + ")");
            } else {
                Log.warn("^ NET: HTTP code " + responseCode + " for " + entityName);
                Log.warn("^ NET: The URL was " + url);
                runOk = false;
                // Marks the returned result as failed, keeping its response code; runOk false then
                // ends the loop.
                result.setIsSuccesful(runOk, result.getResponseCode(), NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
            }
        }

        long time2 = System.currentTimeMillis();
        Log.debug("^ NET: downloadEntitiesToFile() - '" + entityName + "' Time taken: " + CommonStringUtils.getHumanReadableTime(time2 - time1));

        // The result of the last page fetched, whether it succeeded or failed.
        return result;
    }
    
    private NetworkResultGm downloadGmFileV2(String urlString, String saveFileAs, String dataversion) {

        Log.info("^ NET: downloadFile() - downloading " + urlString);
        Log.debug("^ NET: downloadFile() -          to " + saveFileAs);
        NetworkResultGm result = new NetworkResultGm(HttpAction.GET);
        int responseCode = -1;
        InputStream in = null;
        BufferedOutputStream bout = null;

        try {
            // Cloned so that setting the timeout on the copy leaves the shared client's settings
            // unchanged.
            final OkHttpClient okHttpClient = getOkHttpClient().clone();
            // The timeout is set on a copy of the shared client, so it applies to this download
            // only.
            okHttpClient.setConnectTimeout(200, TimeUnit.SECONDS);

            HttpURLConnection uc = new OkUrlFactory(okHttpClient).open(CommonNetworkUtils.getUrl(urlString));
            // Platform headers, including the data version, must be added before connect sends the
            // request.
            PlatformManager.platform().getNetworkSettings().addRequestHeaders(uc, dataversion);
            uc.connect();
            
            responseCode = uc.getResponseCode();

            // The accepted codes follow the connection's request method; for a GET only 200
            // passes.
            if (CommonNetworkUtils.isRequestSuccessful(uc, responseCode)) {
                // Paging values come from the response headers and are stored before the body is
                // read.
                int nextOffset = getNextRangeStart(uc);
                int maxOffset = getRangeMax(uc);

                result.setNextRangeStart(nextOffset);
                result.setRangeMax(maxOffset);

                in = getResponseBody(uc);
                File saveFile = new File(saveFileAs);

                // create the directory hierarchy, if the directory doesn't exist
                // TODO why don't we checked return value
                if (saveFile.getParent() != null) {
                    new File(saveFile.getParent()).mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(saveFile);
                // The 1024-byte buffer matches the chunk size used by the copy loop below.
                bout = new BufferedOutputStream(fos, 1024);
                byte[] data = new byte[1024];
                int bytesRead = 0;

                // read returns -1 at end of stream, so the loop copies the body in chunks of up to
                // 1024 bytes until then.
                while ((bytesRead = in.read(data, 0, 1024)) >= 0) {
                    bout.write(data, 0, bytesRead);
                }

                // close out all our streams
                bout.close();
                in.close();
                // Success is set only after the whole body is written and both streams are closed.
                result.setIsSuccesful(true, responseCode, NetworkResult.EgInternalErrorCode.UNKNOWN);
            } else {
            result.setIsSuccesful(false, responseCode, NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx); 
            }
        } catch (MalformedURLException e) {
            Log.err("^ NET: downloadFile() - MalformedURLException: " + e.getMessage());
            e.printStackTrace();
            result.setIsSuccesful(false, responseCode, NetworkResult.EgInternalErrorCode.MALFORMED_URL);;
        } catch (IOException e) {
            Log.err("^ NET: downloadFile() - IOException: " + e.getMessage());
            e.printStackTrace();
            result.setIsSuccesful(false, responseCode, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
        } finally {
            // Closes the streams again on every path, which covers the exception paths that skip
            // the closes above.
            StreamUtils.close(bout);
            StreamUtils.close(in);
        }

        // Logged on every path, failures included; the result carries the real outcome.
        Log.info("^ NET: downloadFile() - download completed.");
        return result;
    }

}

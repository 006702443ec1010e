package com.ixnelio.android.db.access;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.providers.NetworkSender;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.allerio.android.utils.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User-Data Manager: favourites, agenda items, notes, messages and QR codes of the current user,
 * for one database. Sessions and subsessions are favourited through agendaitems rows
 * (relatedSession / relatedSubSession), the other favouritable entities through their
 * favourite&lt;entity&gt; table. Rows made on the device get negative ids until the server takes
 * them: a logged in visitor's changes are sent to it.
 */
public class Udm {

    public enum FavouriteAction { ADD, REMOVE }

    public enum NoteAction { ADD, REMOVE }

    private static final String LOCAL_DATAVERSION = "** LIVE **";

    /** entity table, favourite table, favourite column, notes column */
    private static final String[][] USER_DATA = {
            {"sessions", "agendaitems", "relatedSession", "relatedSession"},
            {"subsessions", "agendaitems", "relatedSubSession", "relatedSubSession"},
            {"exhibitors", "favouriteexhibitors", "exhibitor", "relatedExhibitor"},
            {"speakers", "favouritespeakers", "speaker", "relatedSpeaker"},
            {"products", "favouriteproducts", "product", "relatedProduct"},
            {"downloadables", "favouritedownloadables", "downloadable", "relatedDownloadable"},
            {"poi", "favouritepoi", "poi", "relatedPoi"},
            {"visitors", "favouritevisitors", "relatedVisitor", "relatedVisitor"},
    };

    private final Context mContext;
    private final GenieConnectDatabase mDb;

    public Udm(final Context context, final GenieConnectDatabase db) {
        mContext = context;
        mDb = db;
    }

    private static String[] userData(final String entityTable) {
        for (final String[] row : USER_DATA) {
            if (row[0].equals(entityTable)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The table names of the notable entities.
     */
    static String[] getNotableEntities() {
        final String[] result = new String[USER_DATA.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = USER_DATA[i][0];
        }
        return result;
    }

    /**
     * The notes column holding ids of the given entity table, or null.
     */
    static String getNoteColumn(final String entityTable) {
        final String[] row = userData(entityTable);
        return row == null ? null : row[3];
    }

    /**
     * 0/1 expression: the row with id idExpr of entityTable is a favourite.
     */
    static String favouriteColumn(final String entityTable, final String idExpr) {
        final String[] row = userData(entityTable);
        if (row == null) {
            return "0";
        }
        return "EXISTS (SELECT 1 FROM " + row[1] + " WHERE " + row[2] + "=" + idExpr + ")";
    }

    /**
     * 0/1 expression: the row with id idExpr of entityTable has a note.
     */
    static String noteColumn(final String entityTable, final String idExpr) {
        final String[] row = userData(entityTable);
        if (row == null) {
            return "0";
        }
        return "EXISTS (SELECT 1 FROM notes WHERE " + row[3] + "=" + idExpr + ")";
    }

    private static Long getVisitorId(final Context context) {
        final LoginCredentials creds = VisitorLoginManager.getVisitorCredentials(context);
        return (creds == null || creds.getVisitor() == null) ? null : Long.valueOf(creds.getVisitor().getId());
    }

    /**
     * A new id for a row made on the device: below every id of the table and below -1, which
     * callers use for "no row".
     */
    private static long nextLocalId(final SQLiteDatabase db, final String table) {
        return DatabaseUtils.longForQuery(db, "SELECT min(-1, ifnull(min(id), 0)) - 1 FROM " + table, null);
    }

    private static ContentValues newUserRow(final SQLiteDatabase db, final Context context, final String table,
                                            final long namespace) {
        final ContentValues cv = new ContentValues();
        cv.put("id", nextLocalId(db, table));
        cv.put("_namespace", String.valueOf(namespace));
        cv.put("_dataversion", LOCAL_DATAVERSION);
        cv.put("visitor", getVisitorId(context));
        return cv;
    }

    public void favorite(final Context ctx, final String entityName, final long entityId, final long namespace,
                         final FavouriteAction action) {
        final String[] row = userData(entityName);
        if (row == null) {
            Log.warn("^ UDM: " + entityName + " cannot be favourited");
            return;
        }
        final SQLiteDatabase db = mDb.getWritableDatabase();
        final String[] args = {String.valueOf(entityId)};
        Long localId = null;
        if (action == FavouriteAction.ADD) {
            if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + row[1] + " WHERE " + row[2] + "=?", args) == 0) {
                final ContentValues cv = newUserRow(db, ctx, row[1], namespace);
                cv.put(row[2], entityId);
                if ("agendaitems".equals(row[1])) {
                    cv.put("type", "sessions".equals(entityName) ? "session" : "subsession");
                    cv.put("isDeletable", Boolean.TRUE);
                    copyAgendaDetails(db, entityName, entityId, cv);
                }
                db.insert(row[1], null, cv);
                localId = cv.getAsLong("id");
            }
        } else {
            db.delete(row[1], row[2] + "=?", args);
        }
        send(ctx, "POST", entityName + "/" + entityId + "/rpc/"
                + (action == FavouriteAction.ADD ? "addtofavourites" : "removefromfavourites"), null, row[1], localId);
        notifyChanged(ctx);
    }

    /**
     * An agenda item carries the name, times and day of the session it stands for.
     */
    private static void copyAgendaDetails(final SQLiteDatabase db, final String entityName, final long entityId,
                                          final ContentValues cv) {
        final Cursor c = db.rawQuery("SELECT name, fullDescription, runningTime_from, runningTime_to, eventDay FROM "
                + entityName + " WHERE id=?", new String[]{String.valueOf(entityId)});
        if (c.moveToFirst()) {
            cv.put("name", c.getString(0));
            cv.put("fullDescription", c.getString(1));
            cv.put("runningTime_from", c.getString(2));
            cv.put("runningTime_to", c.getString(3));
            cv.put("eventDay", c.getString(4));
        }
        c.close();
    }

    public void note(final Context ctx, final long noteId, final String entityType, final Long entityId,
                     final String text, final long namespace, final NoteAction action) {
        final SQLiteDatabase db = mDb.getWritableDatabase();
        final String column = getNoteColumn(entityType);
        if (action == NoteAction.ADD) {
            long id = noteId;
            if (noteId == -1) {
                final ContentValues cv = newUserRow(db, ctx, "notes", namespace);
                cv.put("note", text);
                if (column != null) {
                    cv.put(column, entityId);
                }
                db.insert("notes", null, cv);
                id = cv.getAsLong("id");
            } else {
                final ContentValues cv = new ContentValues();
                cv.put("note", text);
                db.update("notes", cv, "id=?", new String[]{String.valueOf(noteId)});
            }
            // A note the server has (id >= 0) is sent with its id and replaced there; else it is new.
            try {
                final JSONObject json = new JSONObject().put("note", text).put("id", id >= 0 ? id : null);
                send(ctx, "POST", "notes", column == null ? json : json.put(column, new JSONObject().put("id", entityId)),
                        "notes", id < 0 ? id : null);
            } catch (final JSONException e) {
                Log.warn("^ UDM: note not sent: " + e.getMessage());
            }
        } else {
            db.delete("notes", "id=?", new String[]{String.valueOf(noteId)});
            if (noteId >= 0) {
                send(ctx, "DELETE", "notes/" + noteId, null, null, null);
            }
        }
        notifyChanged(ctx);
    }

    /**
     * For a logged in visitor, sends a change to the server off the main thread, in the order the
     * changes were made. A row made on the device (localId in table) then takes the id the server
     * gave it, so that a later sync replaces it rather than adding a second copy.
     */
    private void send(final Context ctx, final String method, final String path, final JSONObject json,
                      final String table, final Long localId) {
        if (!VisitorLoginManager.isVisitorAuthenticated(ctx)) {
            return;
        }
        final Context app = ctx.getApplicationContext();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String reply = new NetworkSender(app).send(method, path, json);
                    final JSONObject made = (reply == null || localId == null) ? null : new JSONObject(reply);
                    final JSONObject row = (made != null && made.has("favourite")) ? made.optJSONObject("favourite") : made;
                    if (row != null && row.has("id")) {
                        final ContentValues cv = new ContentValues();
                        cv.put("id", row.getLong("id"));
                        mDb.getWritableDatabase().update(table, cv, "id=?", new String[]{String.valueOf(localId)});
                    }
                    Log.debug("^ UDM: " + method + " " + path + (reply == null ? " refused" : " sent"));
                } catch (final IOException | JSONException e) {
                    Log.warn("^ UDM: " + method + " " + path + " not sent: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Waits until the changes handed to the server so far have been sent, so that a sync that
     * follows sees them there.
     */
    public static void awaitSent() {
        final FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            marker.get();
        } catch (final InterruptedException | ExecutionException e) {
            Log.warn("^ UDM: waiting for the changes to be sent: " + e.getMessage());
        }
    }

    /**
     * Column 0 holds the ids of the favourited items of that entity.
     */
    public Cursor favouritesGet(final String entityName, final long namespace) {
        final String[] row = userData(entityName);
        if (row == null) {
            return null;
        }
        return mDb.getReadableDatabase().rawQuery("SELECT DISTINCT " + row[2] + " FROM " + row[1] + " WHERE "
                + row[2] + " IS NOT NULL AND _namespace=?", new String[]{String.valueOf(namespace)});
    }

    public int getNumberOfFav(final GenieEntity entity, final long namespace) {
        if (entity == null) {
            return 0;
        }
        final SQLiteDatabase db = mDb.getReadableDatabase();
        switch (entity) {
            case QRCODE_CUSTOM: {
                final Cursor c = DbQrCodes.getMyQRCodes(db, mContext, namespace);
                final int count = c.getCount();
                c.close();
                return count;
            }
            case MESSAGE:
                return (int) DatabaseUtils.longForQuery(db, "SELECT count(*) FROM messages", null);
            case NOTE:
                return getNumberOfNotes(namespace);
            default: {
                final String[] row = userData(entity.getEntityName());
                if (row == null) {
                    return 0;
                }
                return (int) DatabaseUtils.longForQuery(db, "SELECT count(DISTINCT " + row[2] + ") FROM " + row[1]
                        + " WHERE " + row[2] + " IS NOT NULL AND _namespace=?", new String[]{String.valueOf(namespace)});
            }
        }
    }

    public int getNumberOfFav(final GenieWidget widget, final long namespace) {
        if (widget == null) {
            return 0;
        }
        switch (widget) {
            case MY_DOWNLOADS: return getNumberOfFav(GenieEntity.DOWNLOADABLE, namespace);
            case MY_EXHIBITORS: return getNumberOfFav(GenieEntity.EXHIBITOR, namespace);
            case MY_INBOX: return getNumberOfFav(GenieEntity.MESSAGE, namespace);
            case MY_NOTES: return getNumberOfFav(GenieEntity.NOTE, namespace);
            case MY_POI: return getNumberOfFav(GenieEntity.POI, namespace);
            case MY_PRODUCTS: return getNumberOfFav(GenieEntity.PRODUCT, namespace);
            case MY_QRCODES: return getNumberOfFav(GenieEntity.QRCODE_CUSTOM, namespace);
            case MY_SPEAKERS: return getNumberOfFav(GenieEntity.SPEAKER, namespace);
            case MY_VISITORS: return getNumberOfFav(GenieEntity.VISITOR, namespace);
            case MY_AGENDA: {
                return getNumberOfFav(GenieEntity.SESSION, namespace) + getNumberOfFav(GenieEntity.SUBSESSION, namespace)
                        + (int) DatabaseUtils.longForQuery(mDb.getReadableDatabase(),
                        "SELECT count(*) FROM agendaitems WHERE type='adhoc' AND _namespace=?",
                        new String[]{String.valueOf(namespace)});
            }
            default: return 0;
        }
    }

    public int getNumberOfNotes(final long namespace) {
        return (int) DatabaseUtils.longForQuery(mDb.getReadableDatabase(),
                "SELECT count(*) FROM notes WHERE _namespace=?", new String[]{String.valueOf(namespace)});
    }

    /**
     * Messages sent to the logged in visitor that are not read yet; 0 when nobody is logged in.
     */
    public int messagesGetUnreadCount(final Context ctx) {
        final Long visitorId = getVisitorId(ctx);
        if (visitorId == null) {
            return 0;
        }
        return (int) DatabaseUtils.longForQuery(mDb.getReadableDatabase(),
                "SELECT count(*) FROM messages WHERE toVisitor=? AND ifnull(isRead, 0)=0",
                new String[]{String.valueOf(visitorId)});
    }

    /**
     * User data is read straight from the database, so there is no cache to refresh; the badge
     * counts are told to refresh.
     */
    public void reload() {
        notifyChanged(mContext);
    }

    private static void notifyChanged(final Context ctx) {
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.allerio.android.REFRESH_BADGES"));
        }
    }
}

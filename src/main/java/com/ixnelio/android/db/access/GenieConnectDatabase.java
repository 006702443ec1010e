/*
 * Opens one SQLite file through SQLiteOpenHelper and hands out one lazily created query accessor
 * per content type. On creation, the schema is generated by writing each model's attributes
 * against a probe JSON object and reading back the column names and value types. A version change
 * in either direction drops every table and rebuilds the schema, so local data is not carried
 * over. getAccessor maps an entity type to its accessor. The generic search methods use that
 * mapping and run only where the accessor implements the matching search interface.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.interfaces.DataAccessLocation;
import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeArrayEmbedded;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieContentValues;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.platform.json.IJsonArray;
import com.ixnelio.common.platform.json.IJsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * One SQLite file (one data instance). onCreate builds the schema from the models' attribute
 * definitions: a table per entity keyed on its key, embedded objects as "<object>_<field>"
 * columns, arrays as "<entity>_<array>" tables. Hands out one accessor per entity type.
 */
public class GenieConnectDatabase extends SQLiteOpenHelper {

    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both of those
     * wipe and rebuild the database.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context mContext;
    private Udm mUdm;
    private DbSchedule mSchedule;
    private DbSessions mSessions;
    private DbActivitystreampost mActivityStreamPosts;
    private DbQrCodes mQrCodes;
    private DbNotes mNotes;
    private DbSubSessions mSubSessions;
    private DbSpeakers mSpeakers;
    private DbExhibitors mExhibitors;
    private DbVisitors mVisitors;
    private DbProducts mProducts;
    private DbPois mPois;
    private DbDownloadables mDownloadables;
    private DbMaps mMaps;
    private DbEventDays mEventDays;
    private DbCategories mCategories;
    private DbMapFacilities mMapFacilities;
    private DbMapZones mMapZones;

    public GenieConnectDatabase(final Context context, final String dbFileName) {
        super(context, dbFileName, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Statements run in list order, so a trigger or index must come after the table it depends
        // on.
        for (final String statement : getSchema()) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        recreate(db);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        recreate(db);
    }

    /**
     * Drops every table listed in sqlite_master and then rebuilds the schema. Dropping a table in
     * SQLite also drops its indexes and triggers.
     */
    private void recreate(final SQLiteDatabase db) {
        final List<String> tables = new ArrayList<String>();
        // The query skips SQLite's internal sqlite_ tables, which cannot be dropped, and Android's
        // android_metadata table, which the platform maintains.
        final Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        // All names are collected and the cursor is closed before any table is dropped, so
        // sqlite_master is never changed while it is being iterated.
        c.close();
        for (final String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }

    public DatabaseWrapper getDatabaseWrapper() {
        // Each call wraps the writable database in a new DatabaseWrapper.
        return new DatabaseWrapper(getWritableDatabase());
    }

    public synchronized Udm getUdm() {
        // Each accessor is created on first use and then reused. synchronized keeps two threads
        // that call at the same time from creating two instances; the same pattern is used for
        // every getter below.
        if (mUdm == null) mUdm = new Udm(mContext, this);
        return mUdm;
    }

    public synchronized DbSchedule getSchedule() {
        if (mSchedule == null) mSchedule = new DbSchedule(mContext, this);
        return mSchedule;
    }

    public synchronized DbSessions getSessionsDb() {
        if (mSessions == null) mSessions = new DbSessions(mContext, this);
        return mSessions;
    }

    public synchronized DbActivitystreampost getActivityStreamPosts() {
        if (mActivityStreamPosts == null) mActivityStreamPosts = new DbActivitystreampost(mContext, this);
        return mActivityStreamPosts;
    }

    /**
     * This getter is package-private, unlike the others; getAccessor still exposes it for
     * QRCODE_CUSTOM.
     */
    synchronized DbQrCodes getQrCodes() {
        if (mQrCodes == null) mQrCodes = new DbQrCodes(mContext, this);
        return mQrCodes;
    }

    public synchronized DbNotes getNotes() {
        if (mNotes == null) mNotes = new DbNotes(mContext, this);
        return mNotes;
    }

    public synchronized DbSubSessions getSubSessions() {
        if (mSubSessions == null) mSubSessions = new DbSubSessions(mContext, this);
        return mSubSessions;
    }

    public synchronized DbSpeakers getSpeakersDb() {
        if (mSpeakers == null) mSpeakers = new DbSpeakers(mContext, this);
        return mSpeakers;
    }

    public synchronized DbExhibitors getExhibitorsDb() {
        if (mExhibitors == null) mExhibitors = new DbExhibitors(mContext, this);
        return mExhibitors;
    }

    public synchronized DbVisitors getVisitorsDb() {
        if (mVisitors == null) mVisitors = new DbVisitors(mContext, this);
        return mVisitors;
    }

    public synchronized DbProducts getProductsDb() {
        if (mProducts == null) mProducts = new DbProducts(mContext, this);
        return mProducts;
    }

    public synchronized DbPois getPoisDb() {
        if (mPois == null) mPois = new DbPois(mContext, this);
        return mPois;
    }

    public synchronized DbDownloadables getDownloadablesDb() {
        if (mDownloadables == null) mDownloadables = new DbDownloadables(mContext, this);
        return mDownloadables;
    }

    public synchronized DbMaps getMaps() {
        if (mMaps == null) mMaps = new DbMaps(mContext, this);
        return mMaps;
    }

    public synchronized DbEventDays getEventDaysDb() {
        if (mEventDays == null) mEventDays = new DbEventDays(mContext, this);
        return mEventDays;
    }

    public synchronized DbCategories getCategories() {
        if (mCategories == null) mCategories = new DbCategories(mContext, this);
        return mCategories;
    }

    public synchronized DbMapFacilities getMapFacilities() {
        if (mMapFacilities == null) mMapFacilities = new DbMapFacilities(mContext, this);
        return mMapFacilities;
    }

    public synchronized DbMapZones getMapZones() {
        if (mMapZones == null) mMapZones = new DbMapZones(mContext, this);
        return mMapZones;
    }

    /**
     * The accessor of an entity type, or null when it has none.
     */
    public BaseDb getAccessor(final GenieEntity entity) {
        // A null entity returns null instead of failing in the switch.
        if (entity == null) {
            return null;
        }
        switch (entity) {
            case SESSION: return getSessionsDb();
            case SUBSESSION: return getSubSessions();
            case SPEAKER: return getSpeakersDb();
            case EXHIBITOR: return getExhibitorsDb();
            case VISITOR: return getVisitorsDb();
            case PRODUCT: return getProductsDb();
            case POI: return getPoisDb();
            case DOWNLOADABLE: return getDownloadablesDb();
            case MAP: return getMaps();
            case EVENTDAY: return getEventDaysDb();
            case SESSION_CATEGORY: return getCategories();
            case MAPFACILITY: return getMapFacilities();
            case MAPZONE: return getMapZones();
            case ACTIVITYSTREAMPOST: return getActivityStreamPosts();
            case NOTE: return getNotes();
            case QRCODE_CUSTOM: return getQrCodes();
            // Any entity type not listed above has no accessor.
            default: return null;
        }
    }

    public EasyCursor search(final GenieEntity entity, final String term, final int limit) {
        final BaseDb accessor = getAccessor(entity);
        // Both a missing accessor and one without text search fall through to the warning and
        // return null, so callers must check for null.
        if (accessor instanceof DataAccessSearch) {
            return ((DataAccessSearch) accessor).search(term, limit);
        }
        Log.warn("^ DB: no search for " + entity);
        return null;
    }

    public EasyCursor searchForLocation(final GenieEntity entity, final String term, final int limit) {
        final BaseDb accessor = getAccessor(entity);
        // Only accessors that implement DataAccessLocation offer a location search; for any other
        // entity type, this logs a warning and returns null.
        if (accessor instanceof DataAccessLocation) {
            return ((DataAccessLocation) accessor).searchForLocation(term, limit);
        }
        Log.warn("^ DB: no location search for " + entity);
        return null;
    }

    // ================= SCHEMA =================

    /**
     * The DDL statements of the whole database.
     */
    static List<String> getSchema() {
        final List<String> result = new ArrayList<String>();
        for (final GenieEntity type : GenieEntity.values()) {
            final EGEntity entity = EGEntityFactory.createInstance(type);
            // When the factory returns no instance, attrs stays null, so the condition below
            // returns true before entity.getKey() is called on a null entity.
            final EGAttribute[] attrs = entity == null ? null : getAttributes(entity);
            // Types without attributes or without a key are skipped, because both the PRIMARY KEY
            // column and the child-table parent column are derived from the key.
            if (attrs == null || attrs.length == 0 || entity.getKey() == null) {
                continue;
            }
            addEntityTables(result, entity, attrs);
        }
        // Custom QR codes are written with hand-written SQL (DbQrCodes).
        result.add("CREATE TABLE IF NOT EXISTS qrcodes_custom (id INTEGER PRIMARY KEY AUTOINCREMENT, _namespace TEXT,"
                + " \"type\" TEXT, \"time\" TEXT, displayname TEXT, code TEXT, entity TEXT, entityId INTEGER)");
        // The favourites branch of the schedule reads meetings.meetingLocation: a copy of location.
        result.add("CREATE TRIGGER IF NOT EXISTS meetings_meetingLocation AFTER INSERT ON meetings BEGIN"
                + " UPDATE meetings SET meetingLocation = NEW.location WHERE id = NEW.id; END");
        // The trigger is added after the entity tables because SQLite cannot create a trigger on a
        // table that does not exist yet. It relies on the meetingLocation column that
        // addEntityTables adds to meetings.
        return result;
    }

    private static void addEntityTables(final List<String> result, final EGEntity entity, final EGAttribute[] attrs) {
        final String table = entity.getName();
        final EGAttribute key = entity.getKey();
        // A LinkedHashMap keeps the columns in attribute order. If two attributes write the same
        // column name, the column appears only once, in its first position, with the type from the
        // last write.
        final Map<String, String> columns = new LinkedHashMap<String, String>();
        for (final EGAttribute attr : attrs) {
            if (attr.getType() == EGAttribute.Type.ARRAY) {
                final GenieContentValues row = ((EGAttributeArray) attr).getElement()
                        .getSQLLinkingRow(PROBE, 0, table, key, "1", attr.getName());
                // The child table is named <table>_<array> and its parent column <table>_<key>;
                // for example, products with key id and array imagesUrl gives products_imagesUrl
                // indexed on products_id.
                addChildTable(result, table + "_" + attr.getName(), table + "_" + key.getName(), row);
            } else if (attr.getType() == EGAttribute.Type.ARRAY_EMBEDDED) {
                final GenieContentValues row = ((EGAttributeArrayEmbedded) attr).getSQLRow(PROBE, 0, table, key, "1");
                addChildTable(result, table + "_" + attr.getName(), table + "_" + key.getName(), row);
            } else {
                final GenieContentValues row = new GenieContentValues();
                // A plain attribute can write more than one column, such as the <object>_<field>
                // columns of an embedded object, so every key the attribute writes is added.
                attr.putSQLValue(PROBE, row, null);
                for (final String column : row.getKeys()) {
                    columns.put(column, sqlType(row, column));
                }
            }
        }
        // These two extra columns are added only to the meetings and messages tables.
        if ("meetings".equals(table)) {
            columns.put("meetingLocation", "TEXT");
        } else if ("messages".equals(table)) {
            // Read state of a message, kept on the device only.
            columns.put("isRead", "INTEGER DEFAULT 0");
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        boolean first = true;
        for (final Map.Entry<String, String> column : columns.entrySet()) {
            if (!first) sb.append(", ");
            first = false;
            // Every identifier is quoted so that column names which are SQL keywords, such as type
            // or time, remain valid.
            sb.append('"').append(column.getKey()).append("\" ").append(column.getValue());
            // Only the column whose name equals the key's name is marked PRIMARY KEY. If the key
            // writes under a different column name, the table gets no primary key.
            if (column.getKey().equals(key.getName())) {
                sb.append(" PRIMARY KEY");
            }
        }
        sb.append(')');
        result.add(sb.toString());
    }

    private static void addChildTable(final List<String> result, final String table, final String parentColumn,
                                      final GenieContentValues row) {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        boolean first = true;
        for (final String column : row.getKeys()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append('"').append(column).append("\" ").append(sqlType(row, column));
        }
        sb.append(')');
        result.add(sb.toString());
        // The index on the parent column speeds up lookups by parent id. The parent column must be
        // one of the row's columns, or CREATE INDEX fails.
        result.add("CREATE INDEX IF NOT EXISTS \"idx_" + table + "\" ON \"" + table + "\" (\"" + parentColumn + "\")");
    }

    private static String sqlType(final GenieContentValues row, final String column) {
        // The SQL column type follows the Java type of the probe value. Whole-number and boolean
        // values become INTEGER, floating-point values become REAL, and any other entry type
        // becomes TEXT.
        switch (row.getEntryType(column)) {
            case EntryTypeLong:
            case EntryTypeInt:
            case EntryTypeShort:
            case EntryTypeByte:
            case EntryTypeBoolean:
                return "INTEGER";
            case EntryTypeFloat:
            case EntryTypeDouble:
                return "REAL";
            default:
                return "TEXT";
        }
    }

    /**
     * The model's static ATTRS array (protected in each model class).
     */
    private static EGAttribute[] getAttributes(final EGEntity entity) {
        try {
            // getDeclaredField looks only at the concrete model class, so ATTRS must be declared
            // there and not inherited. setAccessible is needed because the field is protected, and
            // get(null) reads it as a static field.
            final Field field = entity.getClass().getDeclaredField("ATTRS");
            field.setAccessible(true);
            return (EGAttribute[]) field.get(null);
        } catch (final Exception e) {
            Log.err("^ DB: no attributes for " + entity.getName(), e);
            return null;
        }
    }

    /**
     * A JSON stand-in that answers every lookup, so that writing an attribute into a row shows
     * the attribute's column names and value types: numbers for LONG / FLOAT / BOOLEAN and ID
     * references, null (text) for strings, dates and NAME references. Embedded objects resolve
     * to the probe itself.
     */
    private static final IJsonObject PROBE = new IJsonObject() {
        @Override
        public String optString(final String field, final String defaultValue) {
            return defaultValue;
        }

        @Override
        public String optString(final String field) {
            return null;
        }

        @Override
        public long optLong(final String field) {
            // Returning a non-null number makes LONG and ID-reference attributes write a numeric
            // value, which sqlType maps to INTEGER.
            return 1L;
        }

        @Override
        public long optLong(final String field, final Long defaultVal) {
            return 1L;
        }

        @Override
        public double optDouble(final String value) {
            return 1d;
        }

        @Override
        public boolean optBoolean(final String value) {
            return true;
        }

        @Override
        public IJsonArray optJSONArray(final String value) {
            return null;
        }

        @Override
        public IJsonObject optJSONObject(final String value) {
            // Returning the probe itself lets an embedded object's own attributes be read from the
            // same probe and written as their prefixed columns.
            return this;
        }
    };
}

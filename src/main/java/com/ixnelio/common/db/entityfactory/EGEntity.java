package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.db.DatabaseSymbolConstants;
import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.platform.db.IDatabase;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An element based representation of an entity.
 * Number of attributes and references. The reference does not have to exist, it should create a foreign key type
 * relationship, the entity itself is not inherently aware of the underlying table structure.
 */
public abstract class EGEntity implements DatabaseSymbolConstants {

	/**
	 * Stored as _dataversion when the caller passes null.
	 */
	private static final String DATAVERSION_LIVE = "** LIVE **";
	private static final int INITIAL_MAP_SIZE = 50;
	private static final String KEY = "key";

	protected static final EGAttribute USERNAME = new EGAttribute("username", EGAttribute.Type.STRING);
	protected static final EGAttribute NAME = new EGAttribute("name", EGAttribute.Type.STRING);
	protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	/**
	 * USERNAME must stay declared above these lines. Static fields initialise in text order, and
	 * getCommonAttrs reads USERNAME.
	 */
	protected static final EGAttribute[] COMMON_FIELDS_LONG_ID = getCommonAttrs(EGAttribute.Type.LONG);
	protected static final EGAttribute[] COMMON_FIELDS_STRING_ID = getCommonAttrs(EGAttribute.Type.STRING);
	protected static final EGAttribute[] ATTRS = new EGAttribute[0];

	private IJsonObject mJson;
	private final Map<String, EGAttribute> mAtomicAttributes;
	private final Map<String, EGAttributeArray> mArrayAttributes;
	private final Map<String, EGAttributeArrayEmbedded> mArrayEmbeddedAttributes;
	private String mName;
	private EGAttribute mKey;

	/**
	 * Leaves mName and mKey null. Methods that build tables or where clauses need the state set by
	 * the other constructor.
	 */
	protected EGEntity() {
		mAtomicAttributes = new HashMap<String, EGAttribute>(INITIAL_MAP_SIZE);
		mArrayAttributes = new HashMap<String, EGAttributeArray>(INITIAL_MAP_SIZE);
		mArrayEmbeddedAttributes = new HashMap<String, EGAttributeArrayEmbedded>(INITIAL_MAP_SIZE);
	}

	protected EGEntity(String pName, EGAttribute[] pAttrs) {
		mName = pName;
		mAtomicAttributes = new HashMap<String, EGAttribute>(INITIAL_MAP_SIZE);
		mArrayAttributes = new HashMap<String, EGAttributeArray>(INITIAL_MAP_SIZE);
		mArrayEmbeddedAttributes = new HashMap<String, EGAttributeArrayEmbedded>(INITIAL_MAP_SIZE);
		// ARRAY and ARRAY_EMBEDDED attributes must be instances of the matching subclass, or the
		// cast throws. A repeated name replaces the earlier entry. If several attributes are
		// marked as key, the last one wins.
		for (EGAttribute attr : pAttrs) {
			if (attr.getType() == EGAttribute.Type.ARRAY) {
				mArrayAttributes.put(attr.getName(), (EGAttributeArray) attr);
			} else if (attr.getType() == EGAttribute.Type.ARRAY_EMBEDDED) {
				mArrayEmbeddedAttributes.put(attr.getName(), (EGAttributeArrayEmbedded) attr);
			} else {
				mAtomicAttributes.put(attr.getName(), attr);                
			}
			if (attr.isKey()) mKey = attr;
		}
	}

	private static final EGAttribute[] getCommonAttrs(EGAttribute.Type pKeyType) {
		List<EGAttribute> res = new ArrayList<EGAttribute>();
		res.add(new EGAttribute("_id", EGAttribute.Type.STRING));
		res.add(new EGAttribute("_namespace", EGAttribute.Type.STRING));
		res.add(new EGAttribute("_dataversion", EGAttribute.Type.STRING));
		res.add(new EGAttribute("createdDate", EGAttribute.Type.DATE));
		res.add(new EGAttribute("modifiedDate", EGAttribute.Type.DATE));
		res.add(new EGAttribute("importKey", EGAttribute.Type.STRING));
		res.add(new EGAttribute("importBatch", EGAttribute.Type.STRING));
		res.add(new EGAttributeReference("createdBy", USERNAME));
		res.add(new EGAttributeReference("modifiedBy", USERNAME));
		// The key comes last
		if (pKeyType == EGAttribute.Type.STRING) {
			res.add(new EGAttribute("name", EGAttribute.Type.STRING, true));
		} else {
			res.add(new EGAttribute("id", EGAttribute.Type.LONG, true));
		}
		return res.toArray(new EGAttribute[]{});
	}

	//========= UTILITIES ==========================

	protected static <T> T[] concat(T[] first, T... second) {
		if (first.length == 0) {
			return second;
		} 
		if (second.length == 0) {
			return first;
		} 
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	private static void reset(StringBuilder pSB) {
		pSB.setLength(0);
	}

	/** Override for SubClasses */
	public abstract EGEntity createInstance();

	public void doSQLiteDelete(IDatabase pDB, String whereClause, String[] whereArgs) {
		pDB.delete(mName, whereClause, whereArgs);
	}

	/**
	 * Clears the main table and every "<entity>_<attribute>" child table. The returned count
	 * covers the main table only.
	 */
	public long doSQLiteDeleteAll(IDatabase pDB) {
		// Delete old elements:
		StringBuilder sbTable = new StringBuilder();
		long result = pDB.delete(mName, null, null);
		// Process the multi value attributes:
		for (Map.Entry<String, EGAttributeArray> attr : mArrayAttributes.entrySet()) {
			reset(sbTable);
			sbTable.append(mName);
			sbTable.append("_");
			sbTable.append(attr.getValue().getName());
			pDB.delete(sbTable.toString(), null, null);
		}
		for (Map.Entry<String, EGAttributeArrayEmbedded> attr : mArrayEmbeddedAttributes.entrySet()) {
			reset(sbTable);
			sbTable.append(mName);
			sbTable.append("_");
			sbTable.append(attr.getValue().getName());
			pDB.delete(sbTable.toString(), null, null);
		}
		return result;
	}

	public void doSQLiteDeletes(IDatabase pDB) {
		// Delete old elements:
		String where = mKey.getName() + "=?";
		// The value matched is the JSON field "key" (a deletion record), else the field named by
		// the key attribute (the entity's own JSON); the where clause uses the key attribute's
		// column.
		String v = getValue(KEY);
		if (v == null || v.length() == 0) v = getValue(mKey.getName());
		String[] args = {v};
		pDB.delete(mName, where, args);
		// Process the multi value attributes:
		StringBuilder sbTable = new StringBuilder();
		StringBuilder sbWhere = new StringBuilder();
		// Array and embedded array attribute tables are cleared, matched on the
		// "<entity>_<key name>" column.
		for (Map.Entry<String, EGAttributeArray> attr : mArrayAttributes.entrySet()) {
			reset(sbTable);
			reset(sbWhere);
			sbTable.append(mName);
			sbTable.append("_");
			sbTable.append(attr.getValue().getName());
			sbWhere.append(mName);
			sbWhere.append("_");
			sbWhere.append(mKey.getName());
			sbWhere.append("=?");
			pDB.delete(sbTable.toString(), sbWhere.toString(), args);
		}
		for (EGAttributeArrayEmbedded attr : mArrayEmbeddedAttributes.values()) {
			pDB.delete(mName + "_" + attr.getName(), mName + "_" + mKey.getName() + "=?", args);
		}
	}

	/**
	 * Drops the element if null. Remember this is for the atomic entity, not multi value attrs.
	 * @param pDB ;
	 * @param pDataVersion ;
	 */
	public void doSQLiteUpdates(IDatabase pDB, String pDataVersion) {
		// Without JSON nothing is replaced or deleted.
		if (!isThisEntityPesistable(mName, mJson)) return;
		long namespace = PlatformManager.platform().currentNamespace();
		// We have to cache the scale up elements to allow them to be inserted into different tables
		Map<String, List<GenieContentValues>> updates = new HashMap<String, List<GenieContentValues>>(100);
		// Namespace and data version come from the arguments, not from the JSON.
		GenieContentValues cv = toSQLiteContent(namespace, pDataVersion);
		// The id is read back from the built row, so it is the value after conversion.
		String id = cv.getAsString(mKey.getName());
		final String[] args = {String.valueOf(id)};
		// The main row is replaced first, so an existing row with the same key is overwritten.
		pDB.replace(mName, null, cv);
		StringBuilder sbTable = new StringBuilder();
		StringBuilder sbWhere = new StringBuilder();
		// Process the multi value attributes:
		for (Map.Entry<String, EGAttributeArray> attr : mArrayAttributes.entrySet()) {
			ArrayList<GenieContentValues> rows = new ArrayList<GenieContentValues>();
			reset(sbTable);
			reset(sbWhere);
			sbTable.append(mName);
			sbTable.append("_");
			sbTable.append(attr.getValue().getName());
			sbWhere.append(mName);
			sbWhere.append("_");
			sbWhere.append(mKey.getName());
			sbWhere.append("=?");
			// Each child table is emptied for this id before its new rows are built. All deletes
			// happen before any insert.
			pDB.delete(sbTable.toString(), sbWhere.toString(), args);
			attr.getValue().putSQLValues(mName, mKey, id, mJson, rows);
			updates.put(sbTable.toString(), rows);
		}
		// Process the multi value embedded attributes:
		for (Map.Entry<String, EGAttributeArrayEmbedded> attr : mArrayEmbeddedAttributes.entrySet()) {
			ArrayList<GenieContentValues> rows = new ArrayList<GenieContentValues>();
			reset(sbTable);
			reset(sbWhere);
			sbTable.append(mName);
			sbTable.append("_");
			sbTable.append(attr.getValue().getName());
			sbWhere.append(mName);
			sbWhere.append("_");
			sbWhere.append(mKey.getName());
			sbWhere.append("=?");
			pDB.delete(sbTable.toString(), sbWhere.toString(), args);
			attr.getValue().putSQLValues(mName, mKey, id, mJson, rows);
			updates.put(sbTable.toString(), rows);
		}
		// Insert the cached rows
		for (String tableName : updates.keySet()) {
			for (GenieContentValues row : updates.get(tableName)) {
				pDB.insert(tableName, null, row);
			}
		}
	}

	//============ PUBLIC METHODS =================

	/** For persisting we just use the raw text */
	public void fromJSON(IJsonObject pVal) {
		mJson = pVal;
	}

	/**
	 * On a parse failure mJson becomes null, so a later doSQLiteUpdates writes nothing.
	 */
	public void fromJSON(String pVal) {
		try {
			mJson = PlatformManager.platform().getJsonManager().createJsonObject(pVal);
		}catch(Exception e) {
			e.printStackTrace();
			mJson = null;
		}
	}

	public IJsonObject getJson() {
		return mJson;
	}

	public EGAttribute getKey() {
		return mKey;
	}

	public String getName() {
		return mName;
	}

	public String getValue(String pName) {
		// Null when no JSON is loaded or the field is missing.
		return mJson != null ? mJson.optString(pName) : null;
	}

	/**
	 * Override for entity specific tests, visitor username etc.
	 * @param entityType ;
	 * @param pVal ;
	 * @return ;
	 */
	public boolean isThisEntityPesistable(String entityType, IJsonObject pVal) {
		boolean persistable = pVal != null;
		if (!persistable) { 
			Log.warn("^ EGENTIY: Not persisting null object! " + getName());
		}
		return persistable;
	}

	protected void logContent(GenieContentValues pRow) {
		Set<Map.Entry<String,  GenieContentValues.Entry>> s = pRow.valueSet();
		Log.info("*************** " + mName + " ***************");
		for (Map.Entry<String, GenieContentValues.Entry> e : s) {
			if (e.getValue() == null) {
				Log.info(e.getKey() + "= null");
			} else {
				Log.info(e.getKey() + "=" + e.getValue().value);
			}
		}
		Log.info("******************************");
	}
	
	/**
	 * Return an SQL row for the JSON object represented in this entity.
	 * @param pNamespace
	 * @param pDataVersion Use null to mark the row as live
	 * @return
	 */
	private GenieContentValues toSQLiteContent(long pNamespace, String pDataVersion) {
		GenieContentValues row = new GenieContentValues();
		for (Map.Entry<String, EGAttribute> attr : mAtomicAttributes.entrySet()) {
			// The namespace is stored as text, and any _namespace value in the JSON is ignored.
			if ("_namespace".equals(attr.getValue().getName())) {
				row.put("_namespace", String.valueOf(pNamespace));
			} else if ("_dataversion".equals(attr.getValue().getName())) {
				if (pDataVersion == null) {
					row.put("_dataversion", DATAVERSION_LIVE);
				} else {
					row.put("_dataversion", pDataVersion);
				}
			} else {
				attr.getValue().putSQLValue(mJson, row, null);
			}
		}
		return row;
	}
}

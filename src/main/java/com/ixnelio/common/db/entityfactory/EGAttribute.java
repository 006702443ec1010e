package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.db.DatabaseSymbolConstants;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.date.TimeFormatter;

/**
 * An EGA represents a documents key-value field. The value can be of any +supported+ type or a 'reference'.
 * It writes its value into an SQL content row.
 */
public class EGAttribute implements DatabaseSymbolConstants {
	/**
	 * putSQLValue writes only STRING, DATE, BOOLEAN, LONG and FLOAT; the other types leave the row
	 * untouched unless a subclass overrides it.
	 */
	public enum Type {STRING, LONG, DATE, FLOAT, BOOLEAN, EMBEDDED, REFERENCE, ARRAY, ARRAY_EMBEDDED};
	private static final String NULL = "null";
	protected final String name;
	protected final Type type;
	protected final boolean isKey;
	
	public EGAttribute(String pName, Type pType) {
		this(pName, pType, false);
	}
	
	public EGAttribute(String pName, Type pType, boolean pIsKeyIndication) {
		this.name = pName;
		this.type = pType;
		this.isKey = pIsKeyIndication;
	}
	
	public String getName() {
		return name;
	}
	public Type getType() {
		return type;
	}
	
	public boolean isKey() {
		return isKey;
	}
	
	/**
	 * Build an SQL content row. Only null-safe 'puts' are performed
	 * @param pJSON
	 * @param pDBRow
	 * @param pOverrideName
	 */
	public void putSQLValue(IJsonObject pJSON, GenieContentValues pDBRow, String pOverrideName) {
		String fname;
		if (pOverrideName == null) {
			fname = name;
		} else {
			fname = pOverrideName;
		}
		// The JSON value is always read under name, but written under fname, so an override
		// renames the column without changing which field is read.
		switch (type) {
		case STRING: {
			String s = pJSON.optString(name);
			// A missing field becomes SQL NULL, and putString also turns the text "null" into SQL
			// NULL.
			if (s == null) {pDBRow.putNull(fname);} else {putString(fname, s, pDBRow);} 
			break;
		}
		case DATE: {
			String s = pJSON.optString(name);
			// The converted date goes through putString, so a null or "null" result is stored as
			// NULL.
			if (s == null) {pDBRow.putNull(fname);} else {putString(fname, TimeFormatter.convertFromJsonToSqlite(s), pDBRow);} 
			break;
		}
		case BOOLEAN: {
			Boolean b = pJSON.optBoolean(name);
			if (b == null) {pDBRow.putNull(fname);} else {pDBRow.put(fname, b);} 
			break;
		}
		case LONG: {
			Long l = pJSON.optLong(name);
			if (l == null) {pDBRow.putNull(fname);} else {pDBRow.put(fname, l);} 
			break;
		}		
		case FLOAT: {
			Double d = pJSON.optDouble(name);
			if (d == null) {pDBRow.putNull(fname);} else {pDBRow.put(fname, d);} 
			break;
		}
		default:
				break;
		}
	}
	
	/**
	 * Special cases, for creating a key field etc
	 * @param pStringValue
	 * @param pDBRow
	 * @param pOverrideName
	 */
	public void putSQLValue(String pStringValue, GenieContentValues pDBRow, String pOverrideName) {
		// The value is stored as text whatever this attribute's type, with no conversion.
		String fname = pOverrideName == null ? name : pOverrideName;
		putString(fname, pStringValue, pDBRow);
	}
	
	private static void putString(String fname, String s, GenieContentValues pDBRow) {
		// The literal text "null" counts as absent, so it can never be stored as a real string
		// value.
		if (s == null || s.equals(NULL)) {
			pDBRow.putNull(fname);
		} else {
			pDBRow.put(fname, s);
		}
	}
	
	@Override
	public String toString() {
		return "[EGATTRIBUTE] : Type='" + type + "' Name='" + name + "'";
	}
}

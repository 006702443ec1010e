/*
 * Maps a link to another entity onto SQL columns by writing the referenced entity's key attribute.
 * The key goes either into the owning row or into a separate linking row that also carries a
 * sequence number and the parent's key.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.platform.json.IJsonObject;

/**
 * A special form of the basic EGAttribute.
 * An EGAR represents a relationship to another entity.
 */
public class EGAttributeReference extends EGAttribute {
	
	private static final String SEQ_NO = "seqNo";
	/**
	 * The referenced entity's key attribute; its name selects which field of the referenced JSON
	 * is copied, and its type decides how that value is written.
	 */
	private EGAttribute key;
	
	public EGAttributeReference(String pLinkName, EGAttribute pForeignKey) {
		super(pLinkName, EGAttribute.Type.REFERENCE);
		this.key = pForeignKey;
	}

	/**
	 * Builds one linking-table row holding seqNo, the parent key column and the referenced key,
	 * stored under pFieldName or under the key's own name when pFieldName is null.
	 */
	public GenieContentValues getSQLLinkingRow(IJsonObject pReferenceJSON, int pSeqNo, String pParentTableName, EGAttribute pParentKey, String pParentKeyValue,
			String pFieldName) {
		GenieContentValues row = prepareRow(pSeqNo, pParentTableName, pParentKey, pParentKeyValue);
		key.putSQLValue(pReferenceJSON, row, pFieldName);
		return row;
	}
	
	public GenieContentValues getSQLLinkingRow(String pReferenceKey, int pSeqNo, String pParentTableName, EGAttribute pParentKey, String pParentKeyValue,
			String pFieldName) {
		GenieContentValues row = prepareRow(pSeqNo, pParentTableName, pParentKey, pParentKeyValue);
		key.putSQLValue(pReferenceKey, row, pFieldName);
		return row;
	}
	
	@Override
	public void putSQLValue(IJsonObject pJSON, GenieContentValues pDBRow, String pOverrideName) {
		String fname = pOverrideName == null ? name : pOverrideName;
		// The key is written only when this link's field holds an embedded object; otherwise the
		// row is left untouched rather than set to null.
		IJsonObject embedded = pJSON.optJSONObject(name);
		if (embedded != null) {
			key.putSQLValue(embedded, pDBRow, fname);
		}
	}
	
	@Override
	public String toString() {
		return "[EGAttributeReference] : Type='" + type + "' Name='" + name + "'";
	}
	
	private static GenieContentValues prepareRow(int pSeqNo, String pParentTableName, EGAttribute pParentKey,String pParentKeyValue) {
		GenieContentValues row = new GenieContentValues();
		row.put(SEQ_NO, Integer.valueOf(pSeqNo));
		StringBuilder sb = new StringBuilder();
		sb.append(pParentTableName);
		sb.append("_");
		sb.append(pParentKey.getName());
		if (pParentKey.getType() == EGAttribute.Type.STRING) {
			row.put(sb.toString(), pParentKeyValue);
		} else {
			// For a parent key named "id" in table "session", the column is "session_id" and a
			// value "42" is stored as 42L; Long.parseLong throws NumberFormatException on
			// non-numeric text.
			row.put(sb.toString(), Long.valueOf(Long.parseLong(pParentKeyValue)));
		}
		return row;
	}
}

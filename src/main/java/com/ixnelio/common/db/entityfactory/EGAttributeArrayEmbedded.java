/*
 * Turns one JSON array of embedded objects into one row per element for the entity's side table.
 * putSQLValues walks the array, skips elements that are not JSON object text, and hands each
 * object to getSQLRow. getSQLRow fills seqNo, the parent key column, the element key and the
 * element attributes. The rows are only collected into pRows.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.platform.json.IJsonArray;
import com.ixnelio.common.platform.json.IJsonObject;

import java.util.List;

/**
 * An array of embedded objects, stored in the table "<entity>_<name>" with one row per element:
 * seqNo, "<entity>_<key>", the element's identifying key and each element attribute under its own
 * name.
 */
public class EGAttributeArrayEmbedded extends EGAttribute {

    private static final String SEQ_NO = "seqNo";
    private final EGAttribute[] mElementAttributes;
    private final EGAttribute mElementKey;

    public EGAttributeArrayEmbedded(String pName, EGAttribute[] pElementAttributes, EGAttribute pElementKey) {
        super(pName, EGAttribute.Type.ARRAY_EMBEDDED);
        mElementAttributes = pElementAttributes;
        mElementKey = pElementKey;
    }

    public void putSQLValues(String pParentTable, EGAttribute pParentKey, String pParentKeyValue, IJsonObject pJSON,
            List<GenieContentValues> pRows) {
        IJsonArray array = pJSON.optJSONArray(name);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Non-object elements are skipped but keep their index, so seqNo can have gaps: [{..},
            // 5, {..}] gives rows with seqNo 0 and 2.
            String value = array.optString(i);
            if (value == null || !value.trim().startsWith("{")) {
                continue;
            }
            IJsonObject element = PlatformManager.platform().getJsonManager().createJsonObject(value);
            if (element != null) {
                pRows.add(getSQLRow(element, i, pParentTable, pParentKey, pParentKeyValue));
            }
        }
    }

    /**
     * The row of one element of the array.
     */
    public GenieContentValues getSQLRow(IJsonObject pElement, int pSeqNo, String pParentTable, EGAttribute pParentKey,
            String pParentKeyValue) {
        GenieContentValues row = new GenieContentValues();
        row.put(SEQ_NO, Integer.valueOf(pSeqNo));
        // The parent column is table plus key name, e.g. table "session" with key "id" gives
        // "session_id"; a non-STRING key must parse as a long, or parseLong throws
        // NumberFormatException.
        String parentColumn = pParentTable + "_" + pParentKey.getName();
        if (pParentKey.getType() == EGAttribute.Type.STRING) {
            row.put(parentColumn, pParentKeyValue);
        } else {
            row.put(parentColumn, Long.valueOf(Long.parseLong(pParentKeyValue)));
        }
        if (mElementKey != null) {
            // The element key is optional; the null override name leaves each attribute under its
            // own column naming.
            mElementKey.putSQLValue(pElement, row, null);
        }
        for (EGAttribute attr : mElementAttributes) {
            attr.putSQLValue(pElement, row, null);
        }
        return row;
    }

    @Override
    public String toString() {
        return "[EGAttributeArrayEmbedded] : Type='" + type + "' Name='" + name + "'";
    }
}

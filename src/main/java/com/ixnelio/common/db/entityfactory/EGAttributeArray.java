package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.platform.json.IJsonArray;
import com.ixnelio.common.platform.json.IJsonObject;

import java.util.List;

/**
 * An array of references, stored in the link table "<entity>_<name>" with one row per element:
 * seqNo, "<entity>_<key>" and the referenced key under the array's name.
 */
public class EGAttributeArray extends EGAttribute {

    private final EGAttributeReference mElement;

    public EGAttributeArray(String pName, EGAttributeReference pElement) {
        super(pName, EGAttribute.Type.ARRAY);
        mElement = pElement;
    }

    public EGAttributeReference getElement() {
        return mElement;
    }

    /**
     * Adds one link row per element of the JSON array. An element that is an object gives the
     * referenced object's key; a plain value (a bare id, a URL...) is stored as it is.
     */
    public void putSQLValues(String pParentTable, EGAttribute pParentKey, String pParentKeyValue, IJsonObject pJSON,
            List<GenieContentValues> pRows) {
        IJsonArray array = pJSON.optJSONArray(name);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            IJsonObject obj = null;
            if (value != null && value.trim().startsWith("{")) {
                obj = PlatformManager.platform().getJsonManager().createJsonObject(value);
            }
            if (obj != null) {
                pRows.add(mElement.getSQLLinkingRow(obj, i, pParentTable, pParentKey, pParentKeyValue, name));
            } else {
                pRows.add(mElement.getSQLLinkingRow(value, i, pParentTable, pParentKey, pParentKeyValue, name));
            }
        }
    }

    @Override
    public String toString() {
        return "[EGAttributeArray] : Type='" + type + "' Name='" + name + "'";
    }
}

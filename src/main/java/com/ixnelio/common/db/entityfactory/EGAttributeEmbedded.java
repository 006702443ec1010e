package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.platform.json.IJsonObject;

/**
 * An embedded JSON object stored in the entity's own row: one column per sub-attribute, named
 * "<object>_<field>" (e.g. runningTime_from, author_visitor).
 */
public class EGAttributeEmbedded extends EGAttribute {

    private final EGAttribute[] mSubAttributes;

    public EGAttributeEmbedded(String pName, EGAttribute[] pSubAttributes) {
        super(pName, EGAttribute.Type.EMBEDDED);
        mSubAttributes = pSubAttributes;
    }

    /**
     * An absent embedded object writes nothing, like a reference.
     */
    @Override
    public void putSQLValue(IJsonObject pJSON, GenieContentValues pDBRow, String pOverrideName) {
        String prefix = pOverrideName == null ? name : pOverrideName;
        IJsonObject embedded = pJSON.optJSONObject(name);
        if (embedded != null) {
            for (EGAttribute sub : mSubAttributes) {
                sub.putSQLValue(embedded, pDBRow, prefix + "_" + sub.getName());
            }
        }
    }

    @Override
    public String toString() {
        return "[EGAttributeEmbedded] : Type='" + type + "' Name='" + name + "'";
    }
}

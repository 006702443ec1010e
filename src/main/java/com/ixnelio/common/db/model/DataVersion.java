/*
 * Declares the "dataversions" entity: the common string-key fields plus a LONG liveStatus and a
 * DATE timestamp. Each new instance hands this class-wide schema to the EGEntity base.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class DataVersion extends EGEntity {

    public static final String ENTITY_NAME = "dataversions";

    public interface DataVersionFields extends EGFields.EntityFieldsStringKey {
        String LIVE_STATUS = "liveStatus";
        String TIMESTAMP = "timestamp";
    }

    /**
     * Built on the string-key common fields, matching the parent interface of DataVersionFields.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID,
            new EGAttribute[] {
            new EGAttribute(DataVersionFields.LIVE_STATUS, EGAttribute.Type.LONG),
            new EGAttribute(DataVersionFields.TIMESTAMP, EGAttribute.Type.DATE)
    });

    public DataVersion() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new DataVersion so code that holds only the base type can make one.
     */
    @Override
    public EGEntity createInstance() {
        return new DataVersion();
    }

}

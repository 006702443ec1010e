/*
 * Declares the "favouritepoi" entity: the common long-key fields, a poi reference through ID and a
 * LONG visitor value. Each instance hands this shared schema to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouritePoi extends EGEntity {

    public static final String ENTITY_NAME = "favouritepoi";

    public interface FavouritePoiFields extends EGFields.EntityFieldsLongKey {
        String POI = "poi";
        String VISITOR = "visitor";
    }

    /**
     * As in the other favourite entities, poi is the reference and visitor stays a plain number.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttributeReference(FavouritePoiFields.POI, ID),
            new EGAttribute(FavouritePoiFields.VISITOR, EGAttribute.Type.LONG)
    });

    public FavouritePoi() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new FavouritePoi so base-typed code can make one.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouritePoi();
    }

}

/*
 * Declares the "favouriteexhibitors" entity. It pairs a visitor value with an exhibitor reference
 * through ID, on top of the common long-key fields, and each new instance hands that schema to
 * EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouriteExhibitor extends EGEntity {

    public static final String ENTITY_NAME = "favouriteexhibitors";

    public interface FavouriteExhibitorFields extends EGFields.EntityFieldsLongKey {
        String EXHIBITOR = "exhibitor";
        String VISITOR = "visitor";
    }

    /**
     * exhibitor is declared as a reference, but visitor is declared only as a LONG value, so only
     * the exhibitor side is a link.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttributeReference(FavouriteExhibitorFields.EXHIBITOR, ID),
            new EGAttribute(FavouriteExhibitorFields.VISITOR, EGAttribute.Type.LONG)
    });

    public FavouriteExhibitor() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new FavouriteExhibitor for generic entity code.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouriteExhibitor();
    }

}

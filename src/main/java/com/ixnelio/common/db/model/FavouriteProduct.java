/*
 * Declares the "favouriteproducts" entity: a product reference through ID and a LONG visitor
 * value, added to the common long-key fields. Each constructor passes this shared schema with
 * ENTITY_NAME to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouriteProduct extends EGEntity {

    public static final String ENTITY_NAME = "favouriteproducts";

    public interface FavouriteProductFields extends EGFields.EntityFieldsLongKey {
        String PRODUCT = "product";
        String VISITOR = "visitor";
    }

    /**
     * product is declared as a reference, while visitor is declared as a plain LONG attribute, not
     * as a reference.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttributeReference(FavouriteProductFields.PRODUCT, ID),
            new EGAttribute(FavouriteProductFields.VISITOR, EGAttribute.Type.LONG)
    });

    public FavouriteProduct() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new FavouriteProduct for generic entity code.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouriteProduct();
    }

}

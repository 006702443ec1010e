/*
 * Declares the "favouritevisitors" entity, which relates one visitor to another. relatedVisitor is
 * a reference through ID, while visitor is a plain LONG value; both sit on the common long-key
 * fields. Each instance hands this shared schema to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouriteVisitor extends EGEntity {
    
    public static final String ENTITY_NAME = "favouritevisitors";

    public interface FavouriteVisitorFields extends EGFields.EntityFieldsLongKey {
        String RELATED_VISITOR = "relatedVisitor";
        String VISITOR = "visitor";
    }
    
    /**
     * Only relatedVisitor is declared as a reference; visitor is stored as a number, as in the
     * other favourite entities.
     */
    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_LONG_ID,
            new EGAttribute[]{
                    new EGAttributeReference(FavouriteVisitorFields.RELATED_VISITOR, ID),
                    new EGAttribute(FavouriteVisitorFields.VISITOR, EGAttribute.Type.LONG)
            });
    
    public  FavouriteVisitor() {
        super(ENTITY_NAME, ATTRS);
    }
    
    /**
     * Returns a new FavouriteVisitor for generic entity code.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouriteVisitor();
    }
    
}

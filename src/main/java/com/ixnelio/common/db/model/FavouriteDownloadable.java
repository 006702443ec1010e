/*
 * Declares the "favouritedownloadables" entity. It pairs a visitor value with a downloadable
 * reference through ID, on top of the common long-key fields, and each instance hands that schema
 * to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouriteDownloadable extends EGEntity {

    public static final String ENTITY_NAME = "favouritedownloadables";

    public interface FavouriteDownloadableFields extends EGFields.EntityFieldsLongKey {
        String DOWNLOADABLE = "downloadable";
        String VISITOR = "visitor";
    }

    /**
     * visitor is a plain LONG attribute rather than an EGAttributeReference, so the schema gives
     * the framework a number, not a link to another entity.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttributeReference(FavouriteDownloadableFields.DOWNLOADABLE, ID),
            new EGAttribute(FavouriteDownloadableFields.VISITOR, EGAttribute.Type.LONG)
    });

    public FavouriteDownloadable() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new FavouriteDownloadable so generic entity code can create one.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouriteDownloadable();
    }

}

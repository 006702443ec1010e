/*
 * Declares the "favouritespeakers" entity: the common long-key fields, a speaker reference through
 * ID and a LONG visitor value. This static schema is shared by all instances and handed to
 * EGEntity on construction.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class FavouriteSpeaker extends EGEntity {
    
    public static final String ENTITY_NAME = "favouritespeakers";
    
    public interface FavouriteSpeakerFields extends EGFields.EntityFieldsLongKey {
        String SPEAKER = "speaker";
        String VISITOR = "visitor";
    }
    
    /**
     * The two entries differ in kind: speaker is an EGAttributeReference, while visitor is an
     * EGAttribute typed LONG.
     */
    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_LONG_ID,
            new EGAttribute[]{
                    new EGAttributeReference(FavouriteSpeakerFields.SPEAKER, ID),
                    new EGAttribute(FavouriteSpeakerFields.VISITOR, EGAttribute.Type.LONG)
            });
    
    public  FavouriteSpeaker() {
        super(ENTITY_NAME, ATTRS);
    }
    
    /**
     * Returns a new FavouriteSpeaker so code that holds only an EGEntity can create one.
     */
    @Override
    public EGEntity createInstance() {
        return new FavouriteSpeaker();
    }
    
}

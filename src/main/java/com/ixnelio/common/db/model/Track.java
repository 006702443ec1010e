/*
 * Declares tracks keyed by string id, each with a string colour and a LONG priority on top of the
 * common fields. The constructor and createInstance pass "tracks" and this array to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Track extends EGEntity {
    
    public static final String ENTITY_NAME = "tracks";

    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_STRING_ID, 
            new EGAttribute(TrackFields.COLOUR, EGAttribute.Type.STRING),
            new EGAttribute(TrackFields.PRIORITY, EGAttribute.Type.LONG));

    @Override
    public EGEntity createInstance() {
        return new Track();
    }

    public Track() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Redeclares NAME as "name" beside the inherited string-key names; ATTRS adds no NAME
     * attribute of its own.
     */
    public interface TrackFields extends EGFields.EntityFieldsStringKey {
        public static final String COLOUR = "colour";

        public static final String NAME = "name";

        public static final String PRIORITY = "priority";
    }

}

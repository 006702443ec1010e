/*
 * Defines the schema of the "hotspots" entity. HotspotFields holds the field-name constants, and
 * ATTRS appends a name, an identifier, an embedded map position and an array of references to the
 * common long-key fields. The constructor passes the entity name and ATTRS to EGEntity.
 * createInstance returns a fresh Hotspots, so code holding one instance can make more.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for Hotspots. 
 * @see HotspotFields 
 */
public final class Hotspots extends EGEntity {
    // entity name
    public static final String ENTITY_NAME = "hotspots";

    
    /**
     * Entity fields for Hotspot
     */
    public interface HotspotFields extends EGFields.EntityFieldsLongKey {
        String NAME = "name";
        String IDENTIFIER = "identifier";
        String MAP_POSITION = "mapPosition";
        /**
         * ACTIONS is stored as an array whose elements are references keyed by ID. The same key
         * names both the array and each element reference in ATTRS.
         */
        String ACTIONS = "actions";
    }

    // attributes for this entity type
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(HotspotFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(HotspotFields.IDENTIFIER, EGAttribute.Type.STRING),
            new EGAttributeEmbedded(HotspotFields.MAP_POSITION, EGEmbeddedObjects.MAP_POSITION_ATTRS),
            new EGAttributeArray(HotspotFields.ACTIONS, new EGAttributeReference(HotspotFields.ACTIONS, ID)));

    /**
     * Constructor for Hotspot entity.
     */
    public Hotspots() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return new Hotspot entity.
     * @return new Hotspot entity
     */
    @Override
	public EGEntity createInstance() { return new Hotspots(); }

}

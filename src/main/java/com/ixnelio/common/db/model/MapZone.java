package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * This is an entity for Expo Map List items, repressenting the areas that appear on an Expo map
 * Each item has details such as an icon and name, and has a reference to the 'Location' entity, which 
 * provides the detailed mapping information, such as the position on the relevant Map.
 * @see MapZoneFields
 */
public final class MapZone extends EGEntity {
    public static final String ENTITY_NAME = "mapzones";

    /**
     * Entity fields for MapZones.
     */
    public interface MapZoneFields extends EGFields.EntityFieldsLongKey {
        String NAME = "name";
        String LOGO_URL = "logoUrl";
        /**
         * Only LOCATION is a reference, resolved by NAME. The other fields are plain strings.
         */
        String FULL_DESCRIPTION = "fullDescription";
        //EntityRef
        String LOCATION = "location";
    }

    /**
     * attributes of MapZones.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(MapZoneFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(MapZoneFields.LOGO_URL, EGAttribute.Type.STRING),
            new EGAttribute(MapZoneFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttributeReference(MapZoneFields.LOCATION, NAME)
    );

    /**
     * New MapZones constructor.
     */
    public MapZone() {
        // ATTRS is shared by every MapZone instance.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Create instance to return new MapZones entity.
     * @return new MapZones entity
     */
    @Override
    public EGEntity createInstance() {
        return new MapZone();
    }

}

package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * This is an entity to display details for Exhibitor Facilities/booths on a map,
 * such as an icon and name.
 * @see MapFacilityFields
 */
public final class MapFacility extends EGEntity {
    public static final String ENTITY_NAME = "mapfacilities";

    /**
     * Entity fields for Map Facility.
     */
    public interface MapFacilityFields extends EGFields.EntityFieldsLongKey {
        String NAME = "name";
        String LOGO_URL = "logoUrl";
        /**
         * The location is referenced by NAME, while each downloadable is referenced by ID.
         */
        String FULL_DESCRIPTION = "fullDescription";
        /** EntityRef */
        String LOCATION = "location";
        /** EntityRef */
        String DOWNLOADABLES = "downloadables";
    }

    /**
     * attributes of MapFacilities.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(MapFacilityFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(MapFacilityFields.LOGO_URL, EGAttribute.Type.STRING),
            new EGAttribute(MapFacilityFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttributeReference(MapFacilityFields.LOCATION, NAME),
            new EGAttributeArray(MapFacilityFields.DOWNLOADABLES,
                    new EGAttributeReference(MapFacilityFields.DOWNLOADABLES, ID))
    );

    /**
     * MapFacilities constructor.
     */
    public MapFacility() {
        // DOWNLOADABLES is an array of ID references, so a facility can list zero or more
        // downloadables.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return new MapFacilities entity.
     * @return new MapFacilities entity
     */
    @Override
    public EGEntity createInstance() {
        return new MapFacility();
    }

}

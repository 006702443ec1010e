package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for a notable geographic Location within the Venue, e.g. a building, office.
 * This the POI - point of interest entity holds details of the Locations
 * @see LocationFields
 */
public final class Location extends EGEntity {
    /**
     * Unlike most entities here, Location has a string key. LocationFields extends
     * EntityFieldsStringKey and ATTRS starts from COMMON_FIELDS_STRING_ID, and these two have to
     * stay matched.
     */
    public static final String ENTITY_NAME = "locations";

    /**
     * Entity fields for POI/Location.
     */
    public interface LocationFields extends EGFields.EntityFieldsStringKey {
        /**
         * Embedded with the same MAP_POSITION_ATTRS that Hotspots uses.
         */
        String MAP_POSITION = "mapPosition";
        String LOCATION_TYPE = "locationType";
    }
    
    /**
     * Embedded fields of the mapPosition of the location  
     */
    public interface MapPositionFields {
        /**
         * These are keys inside the embedded mapPosition value, not top-level Location fields.
         * Because of that, "type" here does not clash with other "type" fields.
         */
        String MAP_POSITION_TYPE = "type";
        String MAP_POSITION_TEXT_BOUNDING_BOX = "textBoundingBox";
        String MAP_POSITION_VECTORS = "vectors";
        String MAP_POSITION_VECTOR_FORMAT = "vectorsFormat";
        String MAP_POSITION_ROTATION = "rotation";
        /** used in Hotspots as well  */
        String MAP_POSITION_MAP = "map";
        String MAP_POSITION_COLOUR = "colour";
        String MAP_POSITION_LABEL = "label";
        String MAP_POSITION_LABEL_COLOUR = "labelColour";
        String MAP_POSITION_Z_INDEX = "zIndex";
        String MAP_POSITION_VERSION = "version";
    }

    /**
     * list of attributes.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID,
            new EGAttributeEmbedded(LocationFields.MAP_POSITION, EGEmbeddedObjects.MAP_POSITION_ATTRS),
            new EGAttribute(LocationFields.LOCATION_TYPE, EGAttribute.Type.STRING)
    );

    /**
     * Constructor for Location entity.
     */
    public Location() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return new Location rntity
     * @return new Location entity
     */
    @Override
    public EGEntity createInstance() {
        return new Location();
    }

}

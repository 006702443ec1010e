package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity representing a map.
 * @see MapFields
 */
public final class Map extends EGEntity {
    public static final String ENTITY_NAME = "maps";

    /**
     * Entity fields for Map.
     */
    public interface MapFields extends EGFields.EntityFieldsLongKey {
        /**
         * All camera fields are LONG in ATTRS, so only whole numbers are kept.
         */
        String CAMERA_MIN_Z = "cameraMinZ";
        String CAMERA_X = "cameraX";
        String CAMERA_Y = "cameraY";
        String CAMERA_Z = "cameraZ";
        String EMSPID = "emspId";
        String COLOUR = "colour";
        String IMAGE_URL = "imageUrl";
        /**
         * Stored as LONG; the expected values are MAP_TYPE_STATIC (0) and MAP_TYPE_INTERACTIVE
         * (1), but ATTRS does not enforce either one.
         */
        String MAP_TYPE = "type";
        String NAME = "name";
        /**
         * Also LONG, so fractional rotation offsets are not kept.
         */
        String ROTATION_OFFSET = "rotationOffset";
        /**
         * LONG in ATTRS.
         */
        String SEQ_NO = "seqNo";
    }

    /**
     * attributes of map.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(MapFields.CAMERA_MIN_Z, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.CAMERA_X, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.CAMERA_Y, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.CAMERA_Z, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.EMSPID, EGAttribute.Type.STRING),
            new EGAttribute(MapFields.COLOUR, EGAttribute.Type.STRING),
            new EGAttribute(MapFields.IMAGE_URL, EGAttribute.Type.STRING),
            new EGAttribute(MapFields.MAP_TYPE, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(MapFields.ROTATION_OFFSET, EGAttribute.Type.LONG),
            new EGAttribute(MapFields.SEQ_NO, EGAttribute.Type.LONG)
    );

    /** Map type showing just an image file that is static */
    public static final int MAP_TYPE_STATIC = 0;

    /** Map type that is an interactive map with defined areas and/or points of interest. */
    public static final int MAP_TYPE_INTERACTIVE = 1;

    /**
     * Constructor for Map entity.
     */
    public Map() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return a new Maps rntity
     * @return new MAP entity
     */
    @Override
    public EGEntity createInstance() {
        return new Map();
    }
}

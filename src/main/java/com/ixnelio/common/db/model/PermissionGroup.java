package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArrayEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for PermissionGroup which defines logged-out Anonymous user and Authenticated visitor permissions
 * @see PermissionGroupFields
 */
public final class PermissionGroup extends EGEntity {
    // entity name
    public static final String ENTITY_NAME = "permissiongroups";

    /**
     * Fields of PermissionGroup (not including embedded ones)
     */
    public interface PermissionGroupFields extends EGFields.EntityFieldsLongKey {
        String NAME = "name";
        String PERMISSION_FAILURE_MESSAGE = "permissionFailureMessage";
        /**
         * A single embedded set built from PERMISSION_ATTRS. EVERYONEELSE_PERMISSIONS uses the
         * same layout.
         */
        String ANONYMOUS_PERMISSIONS = "anonymousPermissionSet";
        String EVERYONEELSE_PERMISSIONS = "everyoneElsePermissionSet";
        /**
         * An array of embedded sets using the shared PERMISSIONSET_ATTRS and identified by NAME,
         * unlike the two single sets above.
         */
        String VISITORGROUP_PERMISSIONS = "visitorGroupPermissionSets";
    }

    /**
     * Fields of the embedded PermissionSet entity
     */
    public interface PermissionSetFields {
        /**
         * The CAN_ flags are BOOLEAN attributes in PERMISSION_ATTRS.
         */
        String CAN_OPEN = "canOpen";
        String CAN_VIEW = "canView";
        String CAN_FAVOURITE = "canFavourite";
        /** VISITOR_GROUP maps to a VisitorGroup entity, and is a reference, not embedded object */
        String VISITOR_GROUP = "visitorGroup";
        String PERMISSIONGROUP_ID = "permissiongroups_id";
    }


    /** Attributes of PermissionSets, part of PermissionGroup */
    protected static final EGAttribute[] PERMISSION_ATTRS = {
            new EGAttributeReference(PermissionSetFields.VISITOR_GROUP, NAME),
            new EGAttribute(PermissionSetFields.CAN_OPEN, EGAttribute.Type.BOOLEAN),
            new EGAttribute(PermissionSetFields.CAN_VIEW, EGAttribute.Type.BOOLEAN),
            new EGAttribute(PermissionSetFields.CAN_FAVOURITE, EGAttribute.Type.BOOLEAN)
    };

    /** Attributes of PermissionGroup; the anonymous and everyone-else permission sets
     * use PERMISSION_ATTRS, the visitor group permission sets use the shared embedded attributes */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(PermissionGroupFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(PermissionGroupFields.PERMISSION_FAILURE_MESSAGE, EGAttribute.Type.STRING),
            new EGAttributeEmbedded(PermissionGroupFields.ANONYMOUS_PERMISSIONS, PERMISSION_ATTRS),
            new EGAttributeEmbedded(PermissionGroupFields.EVERYONEELSE_PERMISSIONS, PERMISSION_ATTRS),
                new EGAttributeArrayEmbedded(PermissionGroupFields.VISITORGROUP_PERMISSIONS,
                    EGEmbeddedObjects.PERMISSIONSET_ATTRS, NAME)
            );

    /**
     * PermissionGroup constructor.
     */
    public PermissionGroup() {
        // ATTRS uses PERMISSION_ATTRS, so PERMISSION_ATTRS must stay declared above it. Java runs
        // static initialisers in textual order, and a forward reference by simple name will not
        // compile.
        super(ENTITY_NAME, ATTRS);
    }

    /** Create instance method. Return new PermissionGroup entity.
     @return new PermissionGroup entity
     */
    @Override
    public EGEntity createInstance() {
        return new PermissionGroup();
    }

}

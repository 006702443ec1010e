/*
 * Declares session categories keyed by a string id and arranged as a tree. Each category holds a
 * parent reference and an array of children, both resolved by NAME, plus an embedded sponsor and a
 * reference to an ad campaign through AdCampaign.ID. The constructor and createInstance give
 * EGEntity the entity name and this shared array.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class SessionCategory extends EGEntity {

    /**
     * SessionCategoryFields does not declare NAME itself; it comes from the inherited string-key
     * names. Its attribute takes an extra true argument that no other attribute here passes.
     * PARENT resolves through SessionCategory.NAME, the same constant CHILDREN uses.
     */
    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_STRING_ID,
            new EGAttribute(SessionCategoryFields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
            new EGAttribute(SessionCategoryFields.NAME, EGAttribute.Type.STRING, true),
            new EGAttributeArray(
                    SessionCategoryFields.CHILDREN,
                    new EGAttributeReference(SessionCategoryFields.CHILDREN, NAME)),
            new EGAttributeEmbedded(SessionCategoryFields.SPONSOR, EGEmbeddedObjects.SPONSOR_ATTRS),
            new EGAttributeReference(SessionCategoryFields.PARENT, SessionCategory.NAME),
            new EGAttributeReference(SessionCategoryFields.SPONSOR_CAMPAIGN, AdCampaign.ID)
    );

    public static final String ENTITY_NAME = "sessioncategories";

    @Override
    public EGEntity createInstance() {
        return new SessionCategory();
    }

    public SessionCategory() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Adds the tree and sponsor keys to the inherited string-key field names.
     */
    public interface SessionCategoryFields extends EGFields.EntityFieldsStringKey {

        public static final String CHILDREN = "children";
        public static final String IS_ROOT_PARENT = "isRootParent";
        public static final String PARENT = "parent";
        public static final String SPONSOR = "sponsor";
        public static final String SPONSOR_CAMPAIGN = "sponsorCampaign";

    }

}

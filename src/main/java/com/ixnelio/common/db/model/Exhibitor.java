/*
 * Declares the "exhibitors" entity. Beside the common long-key fields and plain values, it holds
 * arrays of references to downloadables, locations, related tags, sessions and visitors. It also
 * has two embedded objects, for address and contact, and a single exhibitorType reference. The
 * downloadables, tags, sessions and visitors elements go through ID, while locations and
 * exhibitorType go through NAME. Going through NAME for exhibitorType fits ExhibitorType, whose
 * fields extend the string-key interface. ATTRS is built once, and each constructor passes it with
 * ENTITY_NAME to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Exhibitor extends EGEntity {

    public static final String ENTITY_NAME = "exhibitors";

    public interface ExhibitorFields extends EGFields.EntityFieldsLongKey {
        String ADDRESS = "address";
        /**
         * Deprecated and not registered in ATTRS. fullDescription is the description field the
         * schema does register.
         */
        @Deprecated
        String BRIEF_DESCRIPTION = "briefDescription";
        String CONTACT = "contact";
        String EXHIBITOR_TYPE = "exhibitorType";
        String FEATURED = "featured";
        String FULL_DESCRIPTION = "fullDescription";
        String LOGO_URL = "logoUrl";
        String NAME = "name";
        String SHARE_URL = "shareUrl";
        String VISITORS = "visitors";

        String LOCATIONS = "locations";
        String SESSIONS = "sessions";
        String DOWNLOADABLES = "downloadables";
        String RELATED_TAGS = "relatedTags";

    }

    /**
     * featured is registered as LONG here, whereas Article and Game register their featured field
     * as BOOLEAN. Address and contact take their sub-attributes from the shared EGEmbeddedObjects
     * arrays. In each reference array, the inner reference repeats the array's field name.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttribute(ExhibitorFields.FEATURED, EGAttribute.Type.LONG),
            new EGAttribute(ExhibitorFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttribute(ExhibitorFields.LOGO_URL, EGAttribute.Type.STRING),
            new EGAttribute(ExhibitorFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(ExhibitorFields.SHARE_URL, EGAttribute.Type.STRING),
            new EGAttributeArray(ExhibitorFields.DOWNLOADABLES, new EGAttributeReference(ExhibitorFields.DOWNLOADABLES, ID)),
            new EGAttributeArray(ExhibitorFields.LOCATIONS, new EGAttributeReference(ExhibitorFields.LOCATIONS, NAME)),
            new EGAttributeArray(ExhibitorFields.RELATED_TAGS, new EGAttributeReference(ExhibitorFields.RELATED_TAGS, ID)),
            new EGAttributeArray(ExhibitorFields.SESSIONS, new EGAttributeReference(ExhibitorFields.SESSIONS, ID)),
            new EGAttributeArray(ExhibitorFields.VISITORS, new EGAttributeReference(ExhibitorFields.VISITORS, ID)),
            new EGAttributeEmbedded(ExhibitorFields.ADDRESS, EGEmbeddedObjects.ADDRESS_ATTRS),
            new EGAttributeEmbedded(ExhibitorFields.CONTACT, EGEmbeddedObjects.CONTACT_ATTRS),
            new EGAttributeReference(ExhibitorFields.EXHIBITOR_TYPE, NAME)
    });

    /**
     * Passes "exhibitors" and the shared schema to the base.
     */
    public Exhibitor() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a fresh Exhibitor so code that holds only an EGEntity can make another.
     */
    @Override
    public EGEntity createInstance() {
        return new Exhibitor();
    }

}

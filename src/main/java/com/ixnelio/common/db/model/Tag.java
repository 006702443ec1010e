/*
 * Declares a tag tree keyed by string id. Each tag records whether it is a root, an array of
 * children and one parent, all resolved by NAME. The constructor and createInstance pass "tags"
 * and this shared array to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Tag extends EGEntity {
    
    public static final String ENTITY_NAME = "tags";
    
    /**
     * Tag.NAME and the unqualified NAME refer to the same inherited constant, so children and
     * parent are resolved the same way.
     */
    protected static final EGAttribute[] ATTRS = concat(
        COMMON_FIELDS_STRING_ID,
        new EGAttribute(TagFields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
        new EGAttributeArray(
                TagFields.CHILDREN,
                new EGAttributeReference(TagFields.CHILDREN, Tag.NAME)),
        new EGAttributeReference(TagFields.PARENT, NAME)
    );

    public static interface TagFields extends EGFields.EntityFieldsStringKey {
        
        public static final String CHILDREN = "children";        
        public static final String IS_ROOT_PARENT = "isRootParent";
        public static final String PARENT = "parent";

    }

    @Override
    public EGEntity createInstance() {
        return new Tag();
    }
    
    public Tag() {
        super(ENTITY_NAME, ATTRS);
    }

}

/*
 * Declares the stored shape of an app: the common long-id fields, a name string and a reference to
 * its current version.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class App extends EGEntity {
    public static final String ENTITY_NAME = "apps";
    /**
     * The currentVersion reference is resolved by NAME rather than ID, unlike most references in
     * these models.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttribute(AppFields.NAME, EGAttribute.Type.STRING),
            new EGAttributeReference(AppFields.CURRENT_VERSION, NAME)
    });

    public App() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new App();
    }

    public static interface AppFields extends EGFields.EntityFieldsLongKey {
        public static final String NAME = "name";
        public static final String CURRENT_VERSION = "currentVersion";
    }
}

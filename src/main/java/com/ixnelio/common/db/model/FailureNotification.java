/*
 * An entity type with no attributes declared here. Its constructor calls the no-argument EGEntity
 * constructor, so this class passes neither ENTITY_NAME nor a schema to the base.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGEntity;

public final class FailureNotification extends EGEntity {

    public static final String ENTITY_NAME = "failurenotifications";

    public FailureNotification() {
        super();
    }

    /**
     * Returns a new FailureNotification.
     */
    @Override
    public EGEntity createInstance() {
        return new FailureNotification();
    }
}

/*
 * Declares the "eventdays" entity: the common string-key fields plus runningTime. runningTime is
 * an embedded object whose sub-attributes come from EGEmbeddedObjects.RUNNING_TIME_ATTRS instead
 * of being listed here.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class EventDay extends EGEntity {

    public static final String ENTITY_NAME = "eventdays";

    public interface EventDayFields extends EGFields.EntityFieldsStringKey {
        String RUNNING_TIME = "runningTime";
    }

    /**
     * EGAttributeEmbedded nests the shared RUNNING_TIME_ATTRS under the runningTime key. Changing
     * that shared array therefore changes every entity that embeds it.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID,
            new EGAttribute[] {
                    new EGAttributeEmbedded(EventDayFields.RUNNING_TIME, EGEmbeddedObjects.RUNNING_TIME_ATTRS)
    });

    public EventDay() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new EventDay for generic entity code.
     */
    @Override
    public EGEntity createInstance() {
        return new EventDay();
    }

}

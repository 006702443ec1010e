/*
 * Declares the stored shape of an agenda item for the shared entity base. It has the common
 * long-id fields plus text, flag and type attributes, an embedded running time, and references to
 * an event day, a meeting, a session and a subsession. The two nested interfaces supply the JSON
 * keys and the strings that name the kinds of item.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class AgendaItem extends EGEntity {
    public static final String ENTITY_NAME = "agendaitems";
    /**
     * The event day reference is resolved by NAME, while the three related references use ID. The
     * visitor is held as a plain long value, not as a reference.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttribute(AgendaItemFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttribute(AgendaItemFields.IS_DELETABLE, EGAttribute.Type.BOOLEAN),
            new EGAttribute(AgendaItemFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(AgendaItemFields.TYPE, EGAttribute.Type.STRING),
            new EGAttribute(AgendaItemFields.VISITOR, EGAttribute.Type.LONG),
            new EGAttributeEmbedded(AgendaItemFields.RUNNING_TIME, EGEmbeddedObjects.RUNNING_TIME_ATTRS),
            new EGAttributeReference(AgendaItemFields.EVENT_DAY, NAME),
            new EGAttributeReference(AgendaItemFields.RELATED_MEETING, ID),
            new EGAttributeReference(AgendaItemFields.RELATED_SESSION, ID),
            new EGAttributeReference(AgendaItemFields.RELATED_SUBSESSION, ID)
    });

    public AgendaItem() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        // Returns a fresh agenda item of this concrete type, so code holding an EGEntity can
        // create another.
        return new AgendaItem();
    }

    public static interface AgendaItemFields extends EGFields.EntityFieldsLongKey {
        public static final String FULL_DESCRIPTION = "fullDescription";
        public static final String IS_DELETABLE = "isDeletable";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String VISITOR = "visitor";
        public static final String RUNNING_TIME = "runningTime";
        public static final String EVENT_DAY = "eventDay";
        public static final String RELATED_MEETING = "relatedMeeting";
        public static final String RELATED_SESSION = "relatedSession";
        public static final String RELATED_SUBSESSION = "relatedSubSession";
    }

    /**
     * String constants naming kinds of agenda item. Three of them share names with the meeting,
     * session and subsession references above; adhoc has no matching reference.
     */
    public static interface AgendaItemTypes {
        public static final String ADHOC = "adhoc";
        public static final String MEETING = "meeting";
        public static final String SESSION = "session";
        public static final String SUBSESSION = "subsession";
    }
}

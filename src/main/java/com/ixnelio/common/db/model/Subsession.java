/*
 * Declares the stored shape of a subsessions record, which references one session by ID. ATTRS
 * joins the long-id common fields to string fields, a LONG priority, reference arrays for
 * downloadables, locations, people and tags, an embedded running time, and single references to an
 * event day and the session. The constructor and createInstance hand this shared array and
 * "subsessions" to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Subsession extends EGEntity {

    /**
     * Uses the same lookup keys as Session for the keys the two share: ID for speakers, key
     * speakers and downloadables, and NAME for locations, tags and event day. It adds PRIORITY as
     * a LONG and has no co-chairs, lead chair, categories, exhibitors or track.
     */
    protected static final EGAttribute[] ATTRS = concat(
        COMMON_FIELDS_LONG_ID,
        new EGAttribute(
                SubsessionFields.ADD_TO_AGENDA_MESSAGE,
                EGAttribute.Type.STRING),
        new EGAttribute(
                SubsessionFields.FULL_DESCRIPTION,
                EGAttribute.Type.STRING),
        new EGAttribute(
                SubsessionFields.NAME,
                EGAttribute.Type.STRING),
        new EGAttribute(
                SubsessionFields.PRIORITY,
                EGAttribute.Type.LONG),
        new EGAttribute(
                SubsessionFields.SHARE_URL,
                EGAttribute.Type.STRING),
        new EGAttributeArray(
                SubsessionFields.DOWNLOADABLES, 
                new EGAttributeReference(SubsessionFields.DOWNLOADABLES, ID)),
        new EGAttributeArray(
                SubsessionFields.LOCATIONS, 
                new EGAttributeReference(SubsessionFields.LOCATIONS, NAME)),
        new EGAttributeArray(
                SubsessionFields.SPEAKERS,
                new EGAttributeReference(SubsessionFields.SPEAKERS, ID)),
        new EGAttributeArray(
                SubsessionFields.KEY_SPEAKERS,
                new EGAttributeReference(SubsessionFields.KEY_SPEAKERS, ID)),
        new EGAttributeArray(
                SubsessionFields.TAGS,
                new EGAttributeReference(SubsessionFields.TAGS, NAME)),
        new EGAttributeEmbedded(
                SubsessionFields.RUNNING_TIME,
                EGEmbeddedObjects.RUNNING_TIME_ATTRS),
        new EGAttributeReference(
                SubsessionFields.EVENT_DAY,
                NAME),
        new EGAttributeReference(
                SubsessionFields.SESSION, 
                ID)
    );

    public static final String ENTITY_NAME = "subsessions";
    

    /**
     * Keys shared with SessionFields use the same strings, for example "runningTime" and
     * "eventDay", so both entities store these fields under identical names.
     */
    public interface SubsessionFields extends EGFields.EntityFieldsLongKey {

        public static final String ADD_TO_AGENDA_MESSAGE = "addToAgendaMessage";
        @Deprecated
        public static final String BRIEF_DESCRIPTION = "briefDescription";
        public static final String DOWNLOADABLES = "downloadables";
        public static final String EVENT_DAY = "eventDay";
        public static final String FULL_DESCRIPTION = "fullDescription";
        public static final String KEY_SPEAKERS = "keySpeakers";
        public static final String LOCATIONS = "locations";
        public static final String NAME = "name";
        public static final String PRIORITY = "priority";
        public static final String RUNNING_TIME = "runningTime";
        public static final String SESSION = "session";
        public static final String SHARE_URL = "shareUrl";
        public static final String SPEAKERS = "speakers";
        public static final String TAGS = "tags";

    }

    /**
     * Returns a new Subsession that shares the static ATTRS array with every other instance.
     */
    @Override
    public EGEntity createInstance() {
        return new Subsession();
    }
    
    public Subsession() {
        super(ENTITY_NAME, ATTRS);
    }

}

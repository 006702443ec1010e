/*
 * Declares the stored shape of a sessions record. ATTRS joins the long-id common fields to string
 * fields, reference arrays for the people, documents, exhibitors, categories, locations and tags
 * linked to a session, an embedded running time, and single references such as event day, lead
 * chair and track. The constructor and createInstance pass that shared array and "sessions" to
 * EGEntity. Four SessionFields keys reappear as the toString values of Speaker.SpeakerType.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * <h2>Class Description</h2>Session entity
 * 
 */
public final class Session extends EGEntity {

    public static final String ENTITY_NAME = "sessions";
    

    /**
     * Co-chairs, key speakers, speakers, downloadables, exhibitors, lead chair and permission
     * group are resolved by ID. Categories, locations, tags, event day, location and track are
     * resolved by NAME. Each array's element reference reuses the array's key, so CO_CHAIRS wraps
     * a reference keyed "coChairs".
     */
    protected static final EGAttribute[] ATTRS = concat(
        COMMON_FIELDS_LONG_ID,
        new EGAttribute(SessionFields.ADD_TO_AGENDA_MESSAGE, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.FEEDBACK_URL, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(SessionFields.SHARE_URL, EGAttribute.Type.STRING),
        new EGAttributeArray(
                SessionFields.CATEGORIES,
                new EGAttributeReference(SessionFields.CATEGORIES, NAME)),
        new EGAttributeArray(
                SessionFields.CO_CHAIRS,
                new EGAttributeReference(SessionFields.CO_CHAIRS, ID)),
        new EGAttributeArray(
                SessionFields.DOWNLOADABLES,
                new EGAttributeReference(SessionFields.DOWNLOADABLES, ID)),
        new EGAttributeArray(
                SessionFields.EXHIBITORS,
                new EGAttributeReference(SessionFields.EXHIBITORS, ID)),
        new EGAttributeArray(
                SessionFields.KEY_SPEAKERS,
                new EGAttributeReference(SessionFields.KEY_SPEAKERS, ID)),
        new EGAttributeArray(
                SessionFields.LOCATIONS,
                new EGAttributeReference(SessionFields.LOCATIONS, NAME)),
        new EGAttributeArray(
                SessionFields.SPEAKERS,
                new EGAttributeReference(SessionFields.SPEAKERS, ID)),
        new EGAttributeArray(
                SessionFields.TAGS,
                new EGAttributeReference(SessionFields.TAGS, NAME)),
        new EGAttributeEmbedded(
                SessionFields.RUNNING_TIME,
                EGEmbeddedObjects.RUNNING_TIME_ATTRS),
        new EGAttributeReference(SessionFields.EVENT_DAY, NAME),
        new EGAttributeReference(SessionFields.LEAD_CHAIR, ID),
        new EGAttributeReference(SessionFields.LOCATION, NAME),
        new EGAttributeReference(SessionFields.PERMISSIONGROUP, ID),
        new EGAttributeReference(SessionFields.TRACK, NAME)
    );

    /**
     * LOCATION is deprecated but still declared in ATTRS beside LOCATIONS, so a record may hold
     * both the single reference and the array.
     */
    public interface SessionFields extends EGFields.EntityFieldsLongKey {

        public static final String ADD_TO_AGENDA_MESSAGE = "addToAgendaMessage";
        public static final String CATEGORIES = "categories";
        public static final String CO_CHAIRS = "coChairs";
        public static final String DOWNLOADABLES = "downloadables";
        public static final String EVENT_DAY = "eventDay";
        public static final String EXHIBITORS = "exhibitors";
        public static final String FEEDBACK_URL = "feedbackUrl";
        public static final String FULL_DESCRIPTION = "fullDescription";
        public static final String KEY_SPEAKERS = "keySpeakers";
        public static final String LEAD_CHAIR = "leadChair";
        @Deprecated
        public static final String LOCATION = "location";
        public static final String LOCATIONS = "locations";
        public static final String NAME = "name";
        public static final String PERMISSIONGROUP = "permissionGroup";
        public static final String RUNNING_TIME = "runningTime";
        public static final String SHARE_URL = "shareUrl";
        public static final String SPEAKERS = "speakers";
        public static final String TAGS = "tags";
    	public static final String TRACK = "track";

    }

    /**
     * Returns a new Session that shares the static ATTRS, giving the same attributes as an
     * instance built through the constructor.
     */
    @Override
    public EGEntity createInstance() {
        return new Session();
    }

    public Session() {
        super(ENTITY_NAME, ATTRS);
    }

}

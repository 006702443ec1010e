/*
 * Declares the stored shape of a speakers record and the roles a speaker can hold. ATTRS joins the
 * long-id common fields to personal and job strings, an embedded address and contact, and
 * reference arrays by ID to the sessions and subsessions where the speaker holds each role.
 * SpeakerType carries, through toString, the Session field key for each role.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Speaker extends EGEntity {

    /**
     * Every link here is a reference array resolved by ID: sessions as co-chair, key speaker, lead
     * chair or speaker, subsessions as key speaker or speaker, plus downloadables and related
     * tags. Lead chair is an array here although Session holds one LEAD_CHAIR reference, so a
     * speaker may lead several sessions while each session names one lead chair.
     */
    protected static final EGAttribute[] ATTRS = concat(
        COMMON_FIELDS_LONG_ID,
        new EGAttribute(SpeakerFields.COMPANY_NAME, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.FIRST_NAMES, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.JOB_TITLE, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.LAST_NAMES, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.MUGSHOT_URL, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.SHARE_URL, EGAttribute.Type.STRING),
        new EGAttribute(SpeakerFields.TITLE, EGAttribute.Type.STRING),
        new EGAttributeArray(
                SpeakerFields.CO_CHAIR_AT_SESSIONS,
                new EGAttributeReference(SpeakerFields.CO_CHAIR_AT_SESSIONS, ID)),
        new EGAttributeArray(
                SpeakerFields.DOWNLOADABLES,
                new EGAttributeReference(SpeakerFields.DOWNLOADABLES, ID)),
        new EGAttributeArray(
                SpeakerFields.RELATED_TAGS,
                new EGAttributeReference(SpeakerFields.RELATED_TAGS, ID)),
        new EGAttributeArray(
                SpeakerFields.KEY_SPEAKER_AT_SESSIONS, 
                new EGAttributeReference(SpeakerFields.KEY_SPEAKER_AT_SESSIONS, ID)),
        new EGAttributeArray(
                SpeakerFields.KEY_SPEAKER_AT_SUBSESSIONS, 
                new EGAttributeReference(SpeakerFields.KEY_SPEAKER_AT_SUBSESSIONS, ID)),
        new EGAttributeArray(
                SpeakerFields.LEAD_CHAIR_AT_SESSIONS,
                new EGAttributeReference(SpeakerFields.LEAD_CHAIR_AT_SESSIONS, ID)),
        new EGAttributeArray(
                SpeakerFields.SPEAKER_AT_SESSIONS, 
                new EGAttributeReference(SpeakerFields.SPEAKER_AT_SESSIONS, ID)),
        new EGAttributeArray(
                SpeakerFields.SPEAKER_AT_SUBSESSIONS, 
                new EGAttributeReference(SpeakerFields.SPEAKER_AT_SUBSESSIONS, ID)),        
        new EGAttributeEmbedded(
                SpeakerFields.ADDRESS, 
                EGEmbeddedObjects.ADDRESS_ATTRS),
        new EGAttributeEmbedded(
                SpeakerFields.CONTACT, 
                EGEmbeddedObjects.CONTACT_ATTRS));
    
    public static final String ENTITY_NAME = "speakers";
    
    public static interface SpeakerFields extends EGFields.EntityFieldsLongKey {

        public static final String ADDRESS = "address";

        @Deprecated
        public static final String BRIEF_DESCRIPTION = "briefDescription";
        public static final String CONTACT = "contact";
        public static final String COMPANY_NAME = "companyName";
        public static final String CO_CHAIR_AT_SESSIONS = "coChairAtSessions";
        public static final String DOWNLOADABLES ="downloadables";
        public static final String FIRST_NAMES = "firstNames";
        public static final String FULL_DESCRIPTION = "fullDescription";
        public static final String JOB_TITLE = "jobTitle";
        public static final String KEY_SPEAKER_AT_SESSIONS = "keySpeakerAtSessions";
        public static final String KEY_SPEAKER_AT_SUBSESSIONS = "keySpeakerAtSubSessions";
        public static final String LAST_NAMES = "lastNames";
        public static final String LEAD_CHAIR_AT_SESSIONS = "leadChairAtSessions";
        public static final String MUGSHOT_URL = "mugShotUrl";
        public static final String RELATED_TAGS = "relatedTags";
        public static final String SHARE_URL = "shareUrl";
        public static final String SPEAKER_AT_SESSIONS = "speakerAtSessions";
        public static final String SPEAKER_AT_SUBSESSIONS = "speakerAtSubSessions";
        public static final String TITLE = "title";
        
    }
    
    /**
     * CO_CHAIR, KEY_SPEAKER, LEAD_CHAIR and SPEAKER carry "coChairs", "keySpeakers", "leadChair"
     * and "speakers". These equal SessionFields.CO_CHAIRS, KEY_SPEAKERS, LEAD_CHAIR and SPEAKERS.
     */
    public static enum SpeakerType {
        CO_CHAIR("coChairs"),
        KEY_SPEAKER("keySpeakers"),
        LEAD_CHAIR("leadChair"),
        SPEAKER("speakers");
    
        /**
         * Returned by toString, so string concatenation and String.valueOf yield the session field
         * key while name() still yields the constant name. For example LEAD_CHAIR.toString() is
         * "leadChair" but name() is "LEAD_CHAIR". valueOf("leadChair") throws
         * IllegalArgumentException because valueOf matches constant names only.
         */
        private final String stringValue;
        
        private SpeakerType(final String text) {
            this.stringValue = text;
        }
        
        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Passes the "speakers" entity name and the shared static ATTRS to EGEntity.
     */
    public Speaker() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new Speaker with the same shared schema, so the factory can create instances
     * without naming the class.
     */
    @Override
    public EGEntity createInstance() {
        return new Speaker();
    }
    
}

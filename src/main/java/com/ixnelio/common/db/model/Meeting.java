package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for Meetings.
 * @see MeetingFields
 */
public final class Meeting extends EGEntity {
    // entity name
    public static final String ENTITY_NAME = "meetings";

    /**
     * Entity fields for Meetings.
     */
    public interface MeetingFields extends EGFields.EntityFieldsLongKey {
        /** A description of the meeting */
        String FULL_DESCRIPTION = "fullDescription";
        /** Whether the meeting can be deleted. */
        String IS_DELETABLE = "isDeletable";
        /** Location of the Meeting. */
        String LOCATION = "location";
        /** The type of meeting. Values (MeetingType) */
        String MEETING_TYPE = "meetingType";
        /** Subject of the meeting */
        String NAME = "name";
        /** Status of meeting. Values (MeetingStatus) */
        String STATUS = "status";
        /** List of approved visitors. Entity ref */
        String APPROVED_VISITORS = "approvedVisitors";
        /** List of visitors involved in the meeting. Entity ref */
        String VISITORS = "visitors";
        /** List of names of visitors involved in the meeting. Entity ref */
        String VISITOR_NAMES = "visitorNames";
        /** The start date and end date of the meeting. Embedded entity */
        String RUNNING_TIME = "runningTime";
        /** The event day the meeting is on. Entity ref */
        String EVENT_DAY = "eventDay";
        /** Exhibitor attending meeting. Entity ref */
        String EXHIBITOR = "exhibitor";
    }

    // attributes of meetings
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(MeetingFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttribute(MeetingFields.IS_DELETABLE, EGAttribute.Type.BOOLEAN),
            new EGAttribute(MeetingFields.LOCATION, EGAttribute.Type.STRING),
            new EGAttribute(MeetingFields.MEETING_TYPE, EGAttribute.Type.LONG),
            new EGAttribute(MeetingFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(MeetingFields.STATUS, EGAttribute.Type.LONG),
            new EGAttributeArray(MeetingFields.APPROVED_VISITORS,
                new EGAttributeReference(MeetingFields.APPROVED_VISITORS, ID)),
            new EGAttributeArray(MeetingFields.VISITORS,
                new EGAttributeReference(MeetingFields.VISITORS, ID)),
            new EGAttributeArray(MeetingFields.VISITOR_NAMES,
                new EGAttributeReference(MeetingFields.VISITOR_NAMES, NAME)),
            new EGAttributeEmbedded(MeetingFields.RUNNING_TIME, EGEmbeddedObjects.RUNNING_TIME_ATTRS),
            new EGAttributeReference(MeetingFields.EVENT_DAY, NAME),
            new EGAttributeReference(MeetingFields.EXHIBITOR, ID)
        );

    /**
     * Possible values of the {@link MeetingFields#MEETING_TYPE} field.
     */
    public interface MeetingType {
        /** meeting between visitors */
        int VISITOR_TO_VISITOR = 0;
        /** meeting between visitor and Exhibitor */
        int VISITOR_TO_EXHIBITOR = 1;
    }

    /** Possible values of the {@link MeetingFields#STATUS} field. */
    public interface MeetingStatus {
        /**
         * Values are held in the LONG status field of ATTRS, and the field itself does not
         * restrict them to 0-5.
         */
        int STATUS_PENDING = 0;                 // Pending
        int STATUS_DECLINED = 1;                // Declined
        int STATUS_CONFIRMED = 2;               // Confirmed
        int STATUS_CANCELLED = 3;               // Cancelled

        /**
         * Values 4 and 5 are separate from CANCELLED (3) and CONFIRMED (2). A check for
         * STATUS_CONFIRMED alone does not match STATUS_AUTO_CONFIRMED, and the same holds for the
         * cancelled pair.
         */
        int STATUS_AUTO_CANCELLED = 4;          // Auto-cancelled
        int STATUS_AUTO_CONFIRMED = 5;          // Auto-confirmed
    }

    /**
     * Meeting constructor.
     */
    public Meeting() {
        // In ATTRS, LOCATION is a plain string, not a reference. VISITOR_NAMES and EVENT_DAY are
        // references by NAME, while APPROVED_VISITORS, VISITORS and EXHIBITOR are references by
        // ID. MEETING_TYPE and STATUS are LONG values for the int constants below.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return new Meetings entity.
     * @return new Meetings entity
     */
    @Override
    public EGEntity createInstance() {
        // Returns a fresh entity on the shared ATTRS.
        return new Meeting();
    }

}

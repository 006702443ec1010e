package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for Visitor Message or Meeting invitation.
 * Alert messages, in-app messages and meeting messages all reside in the same Message entity.
 * Replies to messages are threaded via the parent reference.
 * @see MessageFields for possible fields
 */
public final class Message extends EGEntity {

    // Entity name
    public static final String ENTITY_NAME = "messages";

    /** Types of messages stored in the visitor inbox. */
    public interface MessageType {
        /**
         * Numbering starts at 1, so a type of 0 matches no MessageType.
         */
        int ALERT = 1;
        int INAPP_MESSAGE = 2;
        int MEETING_REQUEST = 3;
        int MEETING_CONFIRMATION = 4;
        int MEETING_CANCELLATION = 5;
    }

    /**
     * Fields for Messages.
     */
    public interface MessageFields extends EGFields.EntityFieldsLongKey {
        String BODY = "body";
        String SUBJECT = "subject";
        String LIVE_STATUS = "liveStatus";
        /**
         * Stored as LONG.
         */
        String NO_CHILDREN = "noChildren";
        //type constants in this class
        String TYPE = "type";
        /**
         * Typed DATE in ATTRS.
         */
        String TIMESTAMP = "timestamp";
        /** The author. */
        String AUTHOR = "author";
        /** The recipient. */
        String RECIPIENT = "recipient";
        /**
         * A reference by ID to another Message, and replies are threaded through it.
         */
        String PARENT = "parent";
        /**
         * The from/to visitor and exhibitor fields are references by ID, whereas AUTHOR and
         * RECIPIENT are plain strings.
         */
        String FROM_VISITOR = "fromVisitor";
        String TO_VISITOR = "toVisitor";
        /**
         * A reference by ID to the meeting; it matters for the MEETING_REQUEST,
         * MEETING_CONFIRMATION and MEETING_CANCELLATION types.
         */
        String ASSOCIATED_MEETING = "associatedMeeting";
        String FROM_EXHIBITOR = "fromExhibitor";
        String TO_EXHIBITOR = "toExhibitor";
        /** Not part of the entity attributes. */
        String IS_READ = "isRead";
    }

    // attributes of messages
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(MessageFields.LIVE_STATUS, EGAttribute.Type.LONG),
            new EGAttribute(MessageFields.BODY, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.SUBJECT, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.NO_CHILDREN, EGAttribute.Type.LONG),
            //type constants in this class
            new EGAttribute(MessageFields.TYPE, EGAttribute.Type.LONG),
            new EGAttribute(MessageFields.TIMESTAMP, EGAttribute.Type.DATE),
            new EGAttribute(MessageFields.AUTHOR, EGAttribute.Type.STRING),
            new EGAttribute(MessageFields.RECIPIENT, EGAttribute.Type.STRING),
            new EGAttributeReference(MessageFields.PARENT, ID),
            new EGAttributeReference(MessageFields.FROM_VISITOR, ID),
            new EGAttributeReference(MessageFields.TO_VISITOR, ID),
            new EGAttributeReference(MessageFields.ASSOCIATED_MEETING, ID),
            new EGAttributeReference(MessageFields.FROM_EXHIBITOR, ID),
            new EGAttributeReference(MessageFields.TO_EXHIBITOR, ID)
        );

    /**
     * Message constructor.
     */
    public Message() {
        // ATTRS starts from COMMON_FIELDS_LONG_ID, in line with MessageFields extending
        // EntityFieldsLongKey.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Create new Message entity.
     * @return new Message entity
     */
    @Override
    public EGEntity createInstance() {
        return new Message();
    }

}

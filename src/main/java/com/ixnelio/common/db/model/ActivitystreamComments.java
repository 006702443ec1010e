/*
 * Describes the stored shape of an activity stream comment so the shared entity base can map it.
 * The common long-id fields are joined with the comment's own attributes, and the nested interface
 * supplies the JSON key names those attributes use. Instances hold no state of their own beyond
 * what the base class keeps.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public class ActivitystreamComments extends EGEntity {
    public static final String ENTITY_NAME = "activitystreamcomments";
    /**
     * The attribute list is built once when the class loads. The author is stored as an embedded
     * object using the shared author layout, while related tags are an array whose elements are
     * references resolved by ID.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttribute("liveStatus", EGAttribute.Type.LONG),
            new EGAttribute(ActivityStreamCommentsFields.MESSAGE, EGAttribute.Type.STRING),
            new EGAttribute(ActivityStreamCommentsFields.TIMESTAMP, EGAttribute.Type.DATE),
            new EGAttributeEmbedded(ActivityStreamCommentsFields.AUTHOR, EGEmbeddedObjects.AUTHOR_ATTRS),
            new EGAttribute(ActivityStreamCommentsFields.ABUSE_STATUS, EGAttribute.Type.STRING),
            new EGAttribute(ActivityStreamCommentsFields.ACTIVITY_STREAM_POST, EGAttribute.Type.LONG),
            new EGAttributeArray(ActivityStreamCommentsFields.RELATED_TAGS, new EGAttributeReference(ActivityStreamCommentsFields.RELATED_TAGS, ID))
    });

    public ActivitystreamComments() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new ActivitystreamComments();
    }

    public static interface ActivityStreamCommentsFields extends EGFields.EntityFieldsLongKey {
        public static final String LIVE_STATUS = "liveStatus";
        public static final String MESSAGE = "message";
        public static final String TIMESTAMP = "timestamp";
        public static final String AUTHOR = "author";
        public static final String ABUSE_STATUS = "abuseStatus";
        public static final String ACTIVITY_STREAM_POST = "activityStreamPost";
        public static final String SCHEDULED_LIVE_STATUS = "scheduledLiveStatus";
        public static final String SCHEDULED_DATE = "scheduledDate";
        public static final String RELATED_TAGS = "relatedTags";
        public static final String ABUSE_REPORTS = "abuseReports";
    }
}

/*
 * Defines the schema of the "inappactions" entity. InAppActionFields holds the field-name
 * constants, and ATTRS appends only plain typed attributes (strings, longs and dates) to the
 * common long-key fields. The constructor hands both to EGEntity, and createInstance returns a
 * fresh InAppAction.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for InAppActions.
 * @see InAppActionFields
 */
public final class InAppAction extends EGEntity {
    // entity name
    public static final String ENTITY_NAME = "inappactions";

    
    /**
     * Entity fields for InAppActions.
     */
    public interface InAppActionFields extends EGFields.EntityFieldsLongKey {
        String ACTION = "action";
        /**
         * ENDDATE and STARTDATE are the only DATE-typed attributes in ATTRS.
         */
        String ENDDATE = "endDate";
        String HTTPREQUESTBODY = "httpRequestBody";
        /**
         * HTTPREQUESTRETRY and REPEAT are stored as LONG values, not strings.
         */
        String HTTPREQUESTRETRY = "httpRequestRetry";
        String HTTPREQUESTMETHOD = "httpRequestMethod";
        String HTTPREQUESTURL = "httpRequestUrl";
        String INTENTENTITYKEY = "intentEntityKey";
        String INTENTENTITYKIND = "intentEntityKind";
        String INTENTURI = "intentUri";
        String NAME = "name";
        String PLATFORMS = "platforms";
        String REPEAT = "repeat";
        String STARTDATE = "startDate";
        /**
         * This deprecated key is the only constant here with no matching entry in ATTRS, so it is
         * not among the declared attributes.
         */
        @Deprecated
        String HTTPREQUESTBACKGROUND = "httpRequestBackground";
    }

    /**
     * Attributes for InAppActions.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
        new EGAttribute(InAppActionFields.ACTION, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.ENDDATE, EGAttribute.Type.DATE),
        new EGAttribute(InAppActionFields.HTTPREQUESTBODY, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.HTTPREQUESTRETRY, EGAttribute.Type.LONG),
        new EGAttribute(InAppActionFields.HTTPREQUESTMETHOD, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.HTTPREQUESTURL, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.INTENTENTITYKEY, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.INTENTENTITYKIND, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.INTENTURI, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.PLATFORMS, EGAttribute.Type.STRING),
        new EGAttribute(InAppActionFields.REPEAT, EGAttribute.Type.LONG),
        new EGAttribute(InAppActionFields.STARTDATE, EGAttribute.Type.DATE)
    );
    
    /**
     * InAppActions constructor.
     */
    public InAppAction() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return a new instance of the InAppActions entity.
     * @return new InAppActions entity
     */
    @Override
    public EGEntity createInstance() {
        // Each call builds a new entity, and every instance shares the same static ATTRS array.
        return new InAppAction();
    }

}

/*
 * Describes the "visitors" entity to the entity framework. The constructor passes the entity name
 * and the static ATTRS table to EGEntity, and createInstance gives a new empty Visitor. ATTRS
 * joins the common long-id fields with seven string fields and two embedded objects, address and
 * contact, whose layouts come from EGEmbeddedObjects. VisitorFields holds the key strings used to
 * name those attributes.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Visitor extends EGEntity {
    
    public static final String ENTITY_NAME = "visitors";
    
    public interface VisitorFields  extends EGFields.EntityFieldsLongKey {
        
        public final static String SHOW_ME = "showMe";
        public final static String COMPANY_NAME = "companyName";
        public final static String FIRST_NAMES = "firstNames";
        public final static String FULL_DESCRIPTION = "fullDescription";
        public final static String JOB_TITLE = "jobTitle";
        public final static String LAST_NAMES = "lastNames";
        public final static String MUGSHOT_URL = "mugShotUrl";
        public final static String TITLE = "title";
        public final static String CONTACT = "contact";
        public final static String ADDRESS = "address";
        public final static String HAS_SET_PROFILE = "hasSetProfile"; 
    }
    
    
    /**
     * All visitors share one name and one ATTRS array; nothing per instance changes the schema.
     */
    public Visitor() {
        super(ENTITY_NAME, ATTRS);
    }
    
    /**
     * Initialised when the class loads, before the constructor that reads it can run. The address
     * and contact entries take their inner fields from the shared tables in EGEmbeddedObjects, so
     * a change there changes the visitor layout too.
     */
    protected static final EGAttribute[] ATTRS = 
            concat(COMMON_FIELDS_LONG_ID,
                    new EGAttribute[] {
                        new EGAttribute(VisitorFields.COMPANY_NAME, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.FIRST_NAMES, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.JOB_TITLE, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.LAST_NAMES, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.MUGSHOT_URL, EGAttribute.Type.STRING),
                        new EGAttribute(VisitorFields.TITLE, EGAttribute.Type.STRING),
                        
                        new EGAttributeEmbedded(VisitorFields.ADDRESS, EGEmbeddedObjects.ADDRESS_ATTRS),
                        new EGAttributeEmbedded(VisitorFields.CONTACT, EGEmbeddedObjects.CONTACT_ATTRS),
                    });
    
    /**
     * Creates a fresh Visitor on each call instead of handing back this one.
     */
    @Override
    public EGEntity createInstance() {
        return new Visitor();
    }
            
}

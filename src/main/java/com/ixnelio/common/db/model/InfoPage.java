package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for Information Pages or DrillDowns. Details of page or action.
 * @see InfoPageTypes for possible types of pages
 * @see InfoPageFields
 */
public final class InfoPage extends EGEntity {

    // entity name
    public static final String ENTITY_NAME = "infopages";

    /**
     * Entity fields for Information Page.
     */
    public interface InfoPageFields extends EGFields.EntityFieldsLongKey {
        String HTML = "html";
        String NAME = "name";
        /**
         * Stored as a plain STRING; ATTRS does not limit it to the InfoPageTypes values, so an
         * unknown type can still be saved.
         */
        String TYPE = "type";
        /**
         * Also a plain STRING with no URL check in ATTRS.
         */
        String URL = "url";
    }

    /**
     * Entity attributes for Information Page.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(InfoPageFields.HTML, EGAttribute.Type.STRING),
            new EGAttribute(InfoPageFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(InfoPageFields.TYPE, EGAttribute.Type.STRING),
            new EGAttribute(InfoPageFields.URL, EGAttribute.Type.STRING)
    );

    /**
     * New Information Page entity constructor.
     */
    public InfoPage() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Create new Information Page entity instance.
     * @return new Information Page entity instance
     */
    @Override
    public EGEntity createInstance() {
        // Returns a fresh entity each time, built on the same shared ATTRS.
        return new InfoPage();
    }

    /**
     * Types of Information Page, a.k.a. Drill-Down.
     */
    public interface InfoPageTypes {
        // for HTML pages
        String PAGE = "page";

        // for lists of entities
        String LIST = "list";

        // for xml payload content
        String XML_PAYLOAD = "xmlpayload";

        // for html content which is linked via a web URL
        String WEBLINK = "web";

        @Deprecated String EXTERNAL_LINK = "link";

    }

}

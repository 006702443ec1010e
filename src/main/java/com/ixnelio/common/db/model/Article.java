/*
 * Declares the "articles" entity. Each instance passes the entity name and a schema shared by the
 * whole class to the EGEntity base. The schema adds plain string, boolean, long and date
 * attributes to the common long-key fields. It also adds an articleGroups array whose elements are
 * references resolved through NAME. The field name strings come from ArticleFields, so the schema
 * and any lookup by field use one spelling.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Article extends EGEntity {

    public static final String ENTITY_NAME = "articles";

    /**
     * These field names serve both ATTRS and callers that read or write article values. The parent
     * interface supplies the common key names.
     */
    public interface ArticleFields extends EGFields.EntityFieldsLongKey {
        String AUTHOR = "author";
        String BRIEF = "brief";
        String FEATURED = "featured";
        String HTML = "html";
        String LIVE_STATUS = "liveStatus";
        String MAIN_IMAGE = "mainImage";
        String MAIN_IMAGE_URL = "mainImageUrl";
        String NAME = "name";
        String SHARE_URL = "shareUrl";
        String THUMB_IMAGE = "thumbImage";
        String THUMB_IMAGE_URL = "thumbImageUrl";
        String TIMESTAMP = "timestamp";
        String TYPE = "type";
        String ARTICLE_GROUPS = "articleGroups";
    }

    /**
     * Built once when the class loads. liveStatus and type are declared LONG and timestamp is
     * declared DATE. The articleGroups elements point at groups by NAME, which fits ArticleGroup,
     * whose fields extend the string-key interface.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttribute(ArticleFields.AUTHOR, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.BRIEF, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.FEATURED, EGAttribute.Type.BOOLEAN),
            new EGAttribute(ArticleFields.HTML, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.LIVE_STATUS, EGAttribute.Type.LONG),
            new EGAttribute(ArticleFields.MAIN_IMAGE_URL, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.SHARE_URL, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.THUMB_IMAGE_URL, EGAttribute.Type.STRING),
            new EGAttribute(ArticleFields.TIMESTAMP, EGAttribute.Type.DATE),
            new EGAttribute(ArticleFields.TYPE, EGAttribute.Type.LONG),
            new EGAttributeArray(ArticleFields.ARTICLE_GROUPS, new EGAttributeReference(ArticleFields.ARTICLE_GROUPS, NAME))
    });

    /**
     * Passes "articles" and the shared ATTRS to the base constructor.
     */
    public Article() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a fresh Article so generic entity code can make new objects of this type.
     */
    @Override
    public EGEntity createInstance() {
        return new Article();
    }

}

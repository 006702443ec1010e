/*
 * Declares the "articlegroups" entity: the common string-key fields plus one boolean attribute.
 * Article refers to these groups by NAME.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class ArticleGroup extends EGEntity {

    public static final String ENTITY_NAME = "articlegroups";

    public interface ArticleGroupFields extends EGFields.EntityFieldsStringKey {
        String IS_DASHBOARDFEATUREONLY = "isDashboardFeaturedOnly";

    }

    /**
     * Uses COMMON_FIELDS_STRING_ID rather than the long-id set, to match ArticleGroupFields
     * extending EntityFieldsStringKey. The trailing comma adds no element.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID,
            new EGAttribute[] {
            new EGAttribute(ArticleGroupFields.IS_DASHBOARDFEATUREONLY, EGAttribute.Type.BOOLEAN),            
    });

    public ArticleGroup() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new ArticleGroup for generic entity code.
     */
    @Override
    public EGEntity createInstance() {
        return new ArticleGroup();
    }

}

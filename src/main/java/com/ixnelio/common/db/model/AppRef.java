/*
 * Describes the "apprefs" entity to the shared entity framework. A fixed list of typed attributes
 * is built once when the class loads, and every new instance hands that list to the EGEntity base
 * constructor. The field name strings live in AppRefFields and are reused as the attribute names,
 * so the schema and callers spell each key the same way. Plain values are typed as STRING, DATE or
 * BOOLEAN. The app and permissionGroup fields each hold a single reference, and relatedTags and
 * categories each hold an array of references.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class AppRef extends EGEntity {
    
    public static final String ENTITY_NAME = "apprefs";

    /**
     * Holds the key names for this entity. The parent interface EGFields.EntityFieldsLongKey
     * brings in the shared key names that match the COMMON_FIELDS_LONG_ID attributes combined into
     * ATTRS.
     */
    public interface AppRefFields extends EGFields.EntityFieldsLongKey {
        String NAME = "name";
        String EVENT_END_DATE = "eventEndDate";
        String EVENT_LOCATION = "eventLocation";
        String EVENT_START_DATE = "eventStartDate";
        String STRAPLINE = "strapLine";
        String ICON_URL = "iconUrl";
        String IS_FEATURED = "isFeatured";
        String IS_AVAILABLE = "isAvailable";
        String APP = "app";
        String RELATED_TAGS = "relatedTags";
        String PERMISSIONGROUP = "permissionGroup";
        String CATEGORIES = "categories";
        String IS_USING_HOLDINGPAGE = "isUsingHoldingPage";
        String HOLDINGPAGEHTML = "holdingPageHTML";
    }

    /**
     * The array is static, so every instance shares one schema. Each entry takes its name from an
     * AppRefFields constant, so changing a constant's string changes the attribute name the
     * framework sees. The relatedTags elements are references through ID, while the categories
     * elements go through NAME. In each array, the inner reference repeats the array's own field
     * name.
     */
    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_LONG_ID,
            new EGAttribute[]{
                    new EGAttribute(AppRefFields.NAME, EGAttribute.Type.STRING),
                    new EGAttribute(AppRefFields.EVENT_END_DATE, EGAttribute.Type.DATE),
                    new EGAttribute(AppRefFields.EVENT_START_DATE, EGAttribute.Type.DATE),
                    new EGAttribute(AppRefFields.EVENT_LOCATION, EGAttribute.Type.STRING),
                    new EGAttribute(AppRefFields.STRAPLINE, EGAttribute.Type.STRING),
                    new EGAttribute(AppRefFields.ICON_URL, EGAttribute.Type.STRING),
                    new EGAttribute(AppRefFields.IS_FEATURED, EGAttribute.Type.BOOLEAN),
                    new EGAttribute(AppRefFields.IS_AVAILABLE, EGAttribute.Type.BOOLEAN),
                    new EGAttributeReference(AppRefFields.APP, ID),
                    new EGAttributeArray(AppRefFields.RELATED_TAGS, new EGAttributeReference(AppRefFields.RELATED_TAGS, ID)),
                    new EGAttribute(AppRefFields.STRAPLINE, EGAttribute.Type.STRING),
                    new EGAttributeReference(AppRefFields.PERMISSIONGROUP, ID),
                    new EGAttributeArray(AppRefFields.CATEGORIES, new EGAttributeReference(AppRefFields.CATEGORIES, NAME)),
                    new EGAttribute(AppRefFields.IS_USING_HOLDINGPAGE, EGAttribute.Type.BOOLEAN),
                    new EGAttribute(AppRefFields.HOLDINGPAGEHTML, EGAttribute.Type.STRING)
            });

    /**
     * Gives every instance the same ENTITY_NAME and the same shared ATTRS array.
     */
    public  AppRef() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new AppRef, so code that holds only an EGEntity can make another entity of the
     * same kind.
     */
    @Override
    public EGEntity createInstance() {
        return new AppRef();
    }

}

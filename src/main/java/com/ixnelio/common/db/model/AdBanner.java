/*
 * Declares how an advert banner is stored for the shared entity base. It has the common long-id
 * fields plus a name, a banner URL string and a numeric link type. It also has an array of
 * campaign references and single references to the banner, an info page and an exhibitor, all
 * resolved by ID. The nested interface names the JSON keys.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class AdBanner extends EGEntity {
    public static final String ENTITY_NAME = "adbanners";
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttribute(AdBannerFields.NAME, EGAttribute.Type.STRING),
            new EGAttributeArray(AdBannerFields.CAMPAIGNS, new EGAttributeReference(AdBannerFields.CAMPAIGNS, ID)),
            new EGAttribute(AdBannerFields.BANNER_URL, EGAttribute.Type.STRING),
            new EGAttributeReference(AdBannerFields.BANNER, ID),
            new EGAttribute(AdBannerFields.LINK_TYPE, EGAttribute.Type.LONG),
            new EGAttributeReference(AdBannerFields.INFO_PAGE, ID),
            new EGAttributeReference(AdBannerFields.EXHIBITOR, ID)
    });

    /**
     * Passes the fixed entity name and attribute list to the base, so every banner shares one
     * schema array.
     */
    public AdBanner() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        return new AdBanner();
    }

    public static interface AdBannerFields extends EGFields.EntityFieldsLongKey {
        public static final String NAME = "name";
        public static final String CAMPAIGNS = "campaigns";
        public static final String BANNER_URL = "bannerUrl";
        public static final String BANNER = "banner";
        public static final String LINK_TYPE = "linkType";
        public static final String INFO_PAGE = "infoPage";
        public static final String EXHIBITOR = "exhibitor";
    }
}

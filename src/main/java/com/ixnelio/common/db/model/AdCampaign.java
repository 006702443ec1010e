/*
 * Declares the stored shape of an advert campaign: the common long-id fields plus one array of
 * advert references resolved by ID.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class AdCampaign extends EGEntity {
    public static final String ENTITY_NAME = "adcampaigns";
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttributeArray(AdCampaignFields.ADVERTS, new EGAttributeReference(AdCampaignFields.ADVERTS, ID))
    });

    /**
     * Every campaign shares the one static ATTRS array.
     */
    public AdCampaign() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        // Gives code holding an EGEntity a new, empty campaign of this concrete type.
        return new AdCampaign();
    }

    public static interface AdCampaignFields extends EGFields.EntityFieldsLongKey {
        public static final String NAME = "name";
        public static final String ADVERTS = "adverts";
    }
}

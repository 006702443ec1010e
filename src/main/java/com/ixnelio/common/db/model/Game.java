/*
 * Declares the "games" entity. It adds two flags, a name, a LONG scoreDisplayStyle and a thumbnail
 * URL to the common long-key fields. It also holds an array of secondary info page references
 * through ID and two single references, whose key constants come from InfoPage and AdCampaign
 * rather than the inherited ID. The schema is static and shared, and each constructor passes it
 * with ENTITY_NAME to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Game extends EGEntity {
    
    public static final String ENTITY_NAME = "games";
    
    public interface GameFields extends EGFields.EntityFieldsLongKey {
        String FEATURED = "featured";
        String IS_VISIBLE = "isVisible";
        String NAME = "name";
        String PRIMARY_INFOPAGE = "primaryInfoPage";
        String SCORE_DISPLAY_STYLE = "scoreDisplayStyle";
        String SECONDARY_INFOPAGES = "secondaryInfoPages";
        /**
         * The constant is named THUMBNAIL_URL, but the key it registers is "thumbUrl". Code that
         * matches raw keys must use the constant's value, not its name.
         */
        String THUMBNAIL_URL = "thumbUrl";
        String SPONSOR_CAMPAIGN = "sponsorCampaign";
    }
    
    /**
     * primaryInfoPage and sponsorCampaign name InfoPage.ID and AdCampaign.ID, so they take
     * whatever those classes expose as ID. secondaryInfoPages uses the ID this class inherits.
     * FEATURED and IS_VISIBLE are BOOLEAN here.
     */
    protected static final EGAttribute[] ATTRS = concat(
            COMMON_FIELDS_LONG_ID,
            new EGAttribute[]{
                    new EGAttribute(GameFields.FEATURED, EGAttribute.Type.BOOLEAN),
                    new EGAttribute(GameFields.IS_VISIBLE, EGAttribute.Type.BOOLEAN),
                    new EGAttribute(GameFields.NAME, EGAttribute.Type.STRING),
                    new EGAttribute(GameFields.SCORE_DISPLAY_STYLE, EGAttribute.Type.LONG),
                    new EGAttribute(GameFields.THUMBNAIL_URL, EGAttribute.Type.STRING),
                    new EGAttributeArray(GameFields.SECONDARY_INFOPAGES, new EGAttributeReference(GameFields.SECONDARY_INFOPAGES, ID)),
                    new EGAttributeReference(GameFields.PRIMARY_INFOPAGE, InfoPage.ID),
                    new EGAttributeReference(GameFields.SPONSOR_CAMPAIGN, AdCampaign.ID)
            });
    
    /**
     * Passes "games" and the shared schema to the base constructor.
     */
    public  Game() {
        super(ENTITY_NAME, ATTRS);
    }
    
    /**
     * Returns a new Game so generic entity code can make another of this type.
     */
    @Override
    public EGEntity createInstance() {
        return new Game();
    }
    
}

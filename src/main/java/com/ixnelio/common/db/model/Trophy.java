/*
 * Describes the "trophies" entity to the entity framework. The constructor hands the entity name
 * and the static ATTRS table to EGEntity, and createInstance yields fresh objects of the same
 * kind. ATTRS adds to the common long-key fields three typed scalars, an array of references, an
 * embedded array of thresholds, an embedded running-time object and three single references to
 * other entities. The nested interfaces hold the field-name strings that ATTRS and callers both
 * use as keys.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeArrayEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Trophy extends EGEntity {

    public static final String ENTITY_NAME = "trophies";
    
    public interface TrophyFields extends EGFields.EntityFieldsLongKey {
        public final static String ICON = "icon";
        public final static String NAME = "name";
        public final static String IS_VISIBLE = "isVisible";
        public final static String SECONDARY_INFOPAGES = "secondaryInfoPages";
        public final static String THRESHOLDS = "thresholds";
        public final static String RUNNING_TIME = "runningTime";
        public final static String GAME = "game";
        public final static String PRIMARY_INFOPAGE = "primaryInfoPage";
        public final static String SPONSOR_CAMPAIGN = "sponsorCampaign";
    }



    /**
     * Key names for one threshold entry; ATTRS here does not read them, because it takes the
     * threshold layout from EGEmbeddedObjects.TROPHYTHRESHOLD_ATTRS.
     */
    public interface TrophyThresholdFields {
        String NAME = "name";
        String COLOUR = "colour";
        String THRESHOLD_VALUE = "thresholdValue";
        String TROPHY = "trophy";
    }

    /**
     * Every Trophy is built with the same name and the same shared ATTRS array, so the two cannot
     * differ between instances.
     */
    public Trophy() {
        super(ENTITY_NAME, ATTRS);
    }
    
    /**
     * Static, so it is built when the class is initialised, before any constructor reads it, even
     * though it is declared below the constructor. The common long-id fields are passed to concat
     * first, ahead of the trophy-specific ones.
     */
    protected static final EGAttribute[] ATTRS = 
            concat(COMMON_FIELDS_LONG_ID,
                    new EGAttribute[] {
                        new EGAttribute(TrophyFields.ICON, EGAttribute.Type.STRING),
                        new EGAttribute(TrophyFields.IS_VISIBLE, EGAttribute.Type.BOOLEAN),
                        new EGAttribute(TrophyFields.NAME, EGAttribute.Type.STRING),
                        
                        new EGAttributeArray(TrophyFields.SECONDARY_INFOPAGES, 
                                new EGAttributeReference(TrophyFields.SECONDARY_INFOPAGES, ID)),
                        
                        new EGAttributeArrayEmbedded(TrophyFields.THRESHOLDS, 
                                EGEmbeddedObjects.TROPHYTHRESHOLD_ATTRS, ID),
                        
                        new EGAttributeEmbedded(TrophyFields.RUNNING_TIME, 
                                EGEmbeddedObjects.RUNNING_TIME_ATTRS),
                        
                        new EGAttributeReference(TrophyFields.GAME, Game.ID),
                        new EGAttributeReference(TrophyFields.PRIMARY_INFOPAGE, InfoPage.ID),
                        new EGAttributeReference(TrophyFields.SPONSOR_CAMPAIGN, AdCampaign.ID),
                    });

    /**
     * Returns a new, empty Trophy on each call rather than this instance, so callers get a
     * distinct object every time.
     */
    @Override
    public EGEntity createInstance() {
        return new Trophy();
    }
    
}

package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArrayEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for the Game entry of PlayerGame for a Player of a League
 * @see PlayerGamesFields
 */
public final class PlayerGame extends EGEntity {
    // entity name
    public static final String ENTITY_NAME = "playergames";

    /**
     * PlayerGames fields.
     */
    public interface PlayerGamesFields extends EGFields.EntityFieldsLongKey {
        /**
         * GAME and VISITOR are references by ID.
         */
        String GAME = "game";
        String VISITOR = "visitor";
        /**
         * An array of embedded entries built from PLAYERTROPHIES_ATTRS and identified by ID.
         */
        String PLAYER_TROPHIES = "playerTrophies";
        /**
         * Deprecated, but still listed in ATTRS as a LONG, so it remains part of the entity's
         * attributes.
         */
        @Deprecated
        String TOTAL_GAME_POINTS = "totalGamePoints";
        @Deprecated
        String PLAYER_ACHIEVEMENTS = "playerAchievements";
    }

    /**
     * PlayerTrophies fields.
     */
    public interface PlayerTrophyFields {
        /** trophy points */
        String TOTAL_TROPHY_POINTS = "totalTrophyPoints";
        /** associated trophy for this player trophy. */
        String TROPHY = "trophy";
    }

    /**
     * PlayerAchievements fields.
     */
    public interface PlayerAchievementFields {
        /** achievement points  */
        String POINTS = "points";
        /** achievement reason  */
        String REASON = "reason";
        /** associated trophy */
        String TROPHY = "trophy";
    }

    /**
     * PlayerGames attributes.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(PlayerGamesFields.TOTAL_GAME_POINTS, EGAttribute.Type.LONG),
            new EGAttributeArrayEmbedded(PlayerGamesFields.PLAYER_TROPHIES, EGEmbeddedObjects.PLAYERTROPHIES_ATTRS, ID),
            new EGAttributeReference(PlayerGamesFields.GAME, ID),
            new EGAttributeReference(PlayerGamesFields.VISITOR, ID)
    );

    /**
     * PlayerGames constructor.
     */
    public PlayerGame() {
        // ATTRS is shared by every PlayerGame instance.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Return new PlayerGames entity.
     * @return new PlayerGames entity
     */
    @Override
    public EGEntity createInstance() {
        return new PlayerGame();
    }

}

package com.ixnelio.android.db.config.features;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which actions each entity type offers, from "allowedActions": entity name to an array of action
 * keys. An entity that is not listed (or a null section) gets notes when it is notable and the
 * favourite star when it is favouritable; server-validated favourites only when listed.
 */
public class ActionsAllowed {

    public enum Action {
        NOTES("notes"),
        FAVOURITE_STAR("favouriteStar"),
        FAVOURITE_SERVER_VALIDATED("favouriteServerValidated");

        private final String mKey;

        Action(String key) {
            mKey = key;
        }

        /**
         * Null for a null or unknown key.
         */
        public static Action fromString(String key) {
            for (Action a : values()) {
                if (a.mKey.equals(key)) {
                    return a;
                }
            }
            return null;
        }
    }

    private final Map<String, Set<Action>> mAllowed = new HashMap<String, Set<Action>>();

    public ActionsAllowed(JSONObject object) {
        if (object != null) {
            final JSONArray names = object.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    final String entityName = names.optString(i);
                    final Set<Action> actions = EnumSet.noneOf(Action.class);
                    final JSONArray list = object.optJSONArray(entityName);
                    if (list != null) {
                        for (int j = 0; j < list.length(); j++) {
                            final Action a = Action.fromString(list.optString(j));
                            if (a != null) {
                                actions.add(a);
                            }
                        }
                    }
                    mAllowed.put(entityName, actions);
                }
            }
        }
    }

    /**
     * False for a null entity or action.
     */
    public boolean isActionAllowed(GenieEntity entity, Action action) {
        if (entity == null || action == null) {
            return false;
        }

        final Set<Action> actions = mAllowed.get(entity.getEntityName());
        if (actions != null) {
            return actions.contains(action);
        }

        final boolean allowed;
        switch (action) {
            case NOTES:
                allowed = entity.isNotable();
                break;
            case FAVOURITE_STAR:
                allowed = entity.isFavouritable();
                break;
            default:
                allowed = false;
                break;
        }
        return allowed;
    }
}

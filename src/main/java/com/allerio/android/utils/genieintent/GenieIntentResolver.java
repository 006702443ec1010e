package com.allerio.android.utils.genieintent;

import android.content.Context;
import android.os.Bundle;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Carries out GenieIntents. Favourite actions write the user-data store; the caller has already
 * done the login, permission and server checks and updates its own UI.
 */
public class GenieIntentResolver {

    /**
     * Returns false when the intent has no entity or action.
     */
    public static boolean resolveIntent(final Context context, final GenieIntent intent) {
        if (intent == null || intent.getEntity() == null || intent.getAction() == null) {
            Log.warn("^ GENIEINTENT: cannot resolve " + intent);
            return false;
        }
        Log.debug("^ GENIEINTENT: resolving " + intent);

        switch (intent.getAction()) {
        case FAVS_ADD:
            favourite(context, intent, Udm.FavouriteAction.ADD);
            break;
        case FAVS_REMOVE:
            favourite(context, intent, Udm.FavouriteAction.REMOVE);
            break;
        case VIEW:
            Navigation.navigateTo(context, GenieIntentFactory.getEntityDetailsIntent(context, intent.getEntity(), intent.getEntityId(), new Bundle()));
            break;
        default:
            return false;
        }
        return true;
    }

    private static void favourite(final Context context, final GenieIntent intent, final Udm.FavouriteAction action) {
        DataStoreSingleton.getInstance(context).getDB().getUdm().favorite(context,
                intent.getEntity().getEntityName(), intent.getEntityId(), intent.getNamespace(), action);
    }
}

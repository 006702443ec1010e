/*
 * Chooses the row holder for an entity type: sessions and subsessions get SessionViewHolder, and
 * every other type gets CommonViewHolder.
 */
package com.allerio.android.adapters.entity.genericviewholders;

import android.view.View;

import com.ixnelio.common.db.entityfactory.GenieEntity;

public class ViewHolderFactory {
    public static AbstractViewHolder getInstance(final GenieEntity entity, final View row) {
        final AbstractViewHolder result;
        
        // Switching on a null entity throws NullPointerException. Each call creates a new holder
        // bound to the given row.
        switch (entity) {
            case SESSION:
            case SUBSESSION:
                result = new SessionViewHolder(row);
                break;
            default:
            	result = new CommonViewHolder(row);
            	break;
        }
        
        return result;
    }
}

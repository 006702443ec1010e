package com.allerio.android.utils.genieintent;

/**
 * What a GenieIntent asks to do with its entity.
 */
public enum GenieIntentAction {
    VIEW, FAVS_ADD, FAVS_REMOVE
}

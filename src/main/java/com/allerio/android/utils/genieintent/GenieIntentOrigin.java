package com.allerio.android.utils.genieintent;

/**
 * Where a GenieIntent came from.
 */
public enum GenieIntentOrigin {
    INTERNAL
}

package com.allerio.android.mapping.d2.containers.mapItems.abstracts;

/**
 * Base type of the items placed on the 2-D floor plan.
 */
public abstract class AbstractMapItem {
}

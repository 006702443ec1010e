package com.allerio.android.mapping.d2.containers.mapItems.abstracts;

/**
 * A floor-plan item that is drawn, and drawn differently when it is a favourite.
 */
public abstract class AbstractMapDrawableItem extends AbstractMapItem {
	protected boolean mFavourite;

	public void setFavourite(final boolean favourite) {
		mFavourite = favourite;
	}
}

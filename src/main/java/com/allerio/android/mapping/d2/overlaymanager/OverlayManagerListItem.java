/*
 * Immutable holder that pairs the entity found at a tapped location with its display fields: name,
 * description, id, favourite flag and image URL. Each field is set once in the constructor and
 * read through a getter.
 */
package com.allerio.android.mapping.d2.overlaymanager;

import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * One entity found at a tapped map location.
 */
public class OverlayManagerListItem {
    /**
     * The entity object is kept alongside the copied fields so callers can reach the original.
     */
    private final GenieEntity mEntity;
    private final String mName;
    private final String mDescription;
    private final long mId;
    private final boolean mIsFavourite;
    private final String mImageUrl;

    public OverlayManagerListItem(final GenieEntity entity, final String name, final String description, final long id,
            final boolean isFavourite, final boolean isFeatured, final String imageUrl) {
        mEntity = entity;
        mName = name;
        mDescription = description;
        mId = id;
        mIsFavourite = isFavourite;
        mImageUrl = imageUrl;
    }

    public GenieEntity getEntity() {
        return mEntity;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getId() {
        return mId;
    }

    public boolean isFavourite() {
        return mIsFavourite;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}

/*
 * Builds one pager page per position, inflating it in instantiateItem and adding it to the
 * container. destroyItem removes that same view, and isViewFromObject compares by identity because
 * the page view itself is the returned key. The count comes from getNumberOfPhotos given both the
 * photo array and the entity list, and every page reports the same title.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.container.GenericEntityWrapper;

import java.util.ArrayList;

/**
 * Gallery of a post: its photos first, then its linked entities, one page each.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final String[] mPhotos;
    private final ArrayList<GenericEntityWrapper> mEntities;
    private final String mTitle;

    public GalleryPagerAdapter(final Context context, final String[] photos, final ArrayList<GenericEntityWrapper> entities, final String title) {
        mContext = context;
        mPhotos = photos;
        mEntities = entities;
        mTitle = title;
    }

    @Override
    public int getCount() {
        return CardAdapterCommonStaticMethods.getNumberOfPhotos(mPhotos, mEntities);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mTitle;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View page = LayoutInflater.from(mContext).inflate(R.layout.adapters_gallery_page, container, false);
        final ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.adapters_gallery_flipper);
        // Example: with 2 photos, positions 0 and 1 load photos and position 2 shows entity 0.
        final int photoCount = (mPhotos == null) ? 0 : mPhotos.length;

        if (position < photoCount) {
            CardAdapterCommonStaticMethods.clearAndReloadImage(mPhotos[position], flipper, 0, mContext);
        } else {
            // mEntities must cover every position past the photos up to getCount, or the get call
            // throws.
            CardAdapterCommonStaticMethods.flipContent(flipper, mEntities.get(position - photoCount));
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }
}

/*
 * Builds one ImageView page per photo URL, loads each image through the shared ImageLoader, and
 * opens the pager at the requested index. The two caption views are filled from their extras, or
 * hidden when an extra is absent or blank.
 */
package com.allerio.android.activities.products;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen swipeable photos. Extras: photo (the URLs), photo_number (the first one shown),
 * photoset_desc_1 and photoset_desc_2 (caption lines).
 */
public class FullScreenCarousel extends GenieBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);

        // A missing photo extra leaves the adapter empty, so the pager shows no pages.
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photo");
        final ViewPagerAdapter adapter = new ViewPagerAdapter();
        if (photos != null) {
            for (final String url : photos) {
                final ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(url, image);
                // Pages get an empty title. FIT_CENTER keeps the whole photo visible at any aspect
                // ratio.
                adapter.addView(image, "");
            }
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.carousel_pager);
        pager.setAdapter(adapter);
        // Without photo_number the first photo is shown; photo_number 2 opens the third URL.
        pager.setCurrentItem(getIntent().getIntExtra("photo_number", 0));

        setCaption(R.id.carousel_desc_1, getIntent().getCharSequenceExtra("photoset_desc_1"));
        setCaption(R.id.carousel_desc_2, getIntent().getCharSequenceExtra("photoset_desc_2"));
    }

    private void setCaption(final int viewId, final CharSequence text) {
        final TextView tv = (TextView) findViewById(viewId);
        // A null caption, or one that StringUtils.has rejects, hides the view instead of leaving
        // an empty line.
        if (text != null && StringUtils.has(text.toString())) {
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}

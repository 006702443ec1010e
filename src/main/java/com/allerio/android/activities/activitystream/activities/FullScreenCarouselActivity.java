package com.allerio.android.activities.activitystream.activities;

import com.allerio.android.activities.products.FullScreenCarousel;

/**
 * The full-screen photo viewer, opened from an activity stream post.
 */
public class FullScreenCarouselActivity extends FullScreenCarousel {
}

package com.ixnelio.android.db.config.badgecount;

import android.content.Context;

/**
 * Counts the items behind one dashboard widget when asked. -1 means the widget shows no badge.
 */
public interface BadgeCount {
	int perform(Context context);
}

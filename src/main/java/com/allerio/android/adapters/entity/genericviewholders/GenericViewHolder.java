/*
 * Contract for list-row holders that bind one entity wrapper onto their views.
 */
package com.allerio.android.adapters.entity.genericviewholders;

import com.allerio.android.container.GenericEntityWrapper;

public interface GenericViewHolder {
	public void populateFrom(final GenericEntityWrapper wrapper);

}

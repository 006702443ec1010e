package com.allerio.android.activities.activitystream;

/**
 * Taps on activity stream cards, reported by the card adapters to the list fragment.
 */
public interface ActivityStreamAdapterCallback {

	void onClickCard(long cursorPosition);

	void onClickAuthor(int cursorPosition);

	void onClickFavourite(boolean currentState, long id);

	void onShare(long id);

	void reloadData();
}

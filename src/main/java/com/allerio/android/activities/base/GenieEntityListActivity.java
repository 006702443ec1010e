/*
 * Gives loader-backed list screens a filter box that forwards each text change to
 * onFilterTextChanged. It also sets up an empty view whose message, icon and button are filled in
 * by the setupEmptyView methods. A local receiver calls onLiveSyncCompleted after each live sync
 * broadcast. Subclasses call initCommonListElements after setContentView, then setupCommonUi with
 * their widget config, and the receiver is removed in onDestroy.
 */
package com.allerio.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.utils.string.StringUtils;

/**
 * Base of the loader-backed entity lists: filter box, empty view, advert and live-sync reloads.
 */
public abstract class GenieEntityListActivity extends GenieListActivity {

	/**
	 * The action is sent and received through LocalBroadcastManager, so only broadcasts from
	 * inside the app reach the receiver.
	 */
	private static final String LIVE_SYNC_COMPLETED = "com.allerio.android.LIVE_SYNC_COMPLETED";

	/**
	 * Set only once the receiver is registered, so onDestroy does not unregister a receiver that
	 * initCommonListElements never added.
	 */
	private boolean mReceiverRegistered = false;

	private final BroadcastReceiver mLssReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (LIVE_SYNC_COMPLETED.equals(intent.getAction())) {
				onLiveSyncCompleted();
			}
		}
	};

	protected abstract Bundle generateLoaderBundle(String filter);

	protected abstract Noun.NounKey getEntityNounKey();

	protected abstract boolean isFavouriteList();

	protected abstract void onFilterTextChanged(CharSequence filter);

	protected abstract void onLiveSyncCompleted();

	public int getLoaderId() {
		// One loader per screen by default.
		return 1;
	}

	public View getEmptyView() {
		return findViewById(android.R.id.empty);
	}

	/**
	 * Call after setContentView: shows the filter box, prepares the empty view and listens for
	 * live syncs.
	 */
	public void initCommonListElements() {
		// The layout must hold the filter text and an empty view with the button, icon and message
		// ids, or the lookups here fail with a NullPointerException.
		final TextView filter = (TextView) findViewById(R.id.baseui_filter_text);
		filter.setVisibility(View.VISIBLE);
		filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onFilterTextChanged(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final View empty = getEmptyView();
		empty.findViewById(R.id.emptyViewButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenAppropriateWidgetClick(v);
			}
		});
		// All three parts start hidden, and a later setupEmptyView call shows the ones it needs.
		empty.findViewById(R.id.emptyViewButton).setVisibility(View.GONE);
		empty.findViewById(R.id.emptyViewIcon).setVisibility(View.GONE);
		empty.findViewById(R.id.emptyViewMessage).setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(mLssReceiver, new IntentFilter(LIVE_SYNC_COMPLETED));
		mReceiverRegistered = true;
	}

	/**
	 * Title from the widget config, the advert, and REFRESH for favourites lists.
	 */
	public void setupCommonUi(final BaseConfig config) {
		getActionbarCommon().setTitle(config.getTitle());
		// REFRESH goes to getActionbar, so inside a tab it appears on the tab activity's bar,
		// while the title is set on this screen's own bar.
		if (isFavouriteList()) {
			getActionbar().showAction(GenieActionbar.ACTION.REFRESH, true);
		}
		showAdvert();
	}

	public void hideAdvert() {
		UIUtils.displayAdvert(this, false);
	}

	public void setupEmptyViewTextOnly(final int textRes) {
		setupEmptyViewTextOnly(getString(textRes));
	}

	public void setupEmptyViewTextOnly(final String text) {
		// The text-only case shows the icon and the message and hides the button.
		final View empty = getEmptyView();
		empty.findViewById(R.id.emptyViewButton).setVisibility(View.GONE);
		empty.findViewById(R.id.emptyViewIcon).setVisibility(View.VISIBLE);
		final TextView message = (TextView) empty.findViewById(R.id.emptyViewMessage);
		message.setVisibility(View.VISIBLE);
		message.setText(text);
	}

	/**
	 * Message without icon, plus a "try now" button when the associated widget exists.
	 */
	public void setupEmptyViewForNoFavs(final int textRes) {
		final View empty = getEmptyView();
		final TextView message = (TextView) empty.findViewById(R.id.emptyViewMessage);
		message.setVisibility(View.VISIBLE);
		message.setText(StringUtils.addDrawableSpans(this, getString(textRes)));
		empty.findViewById(R.id.emptyViewIcon).setVisibility(View.GONE);
		final Button button = (Button) empty.findViewById(R.id.emptyViewButton);
		// The button is offered only when getAssociatedWidgetModule returns a module; its click
		// goes to onOpenAppropriateWidgetClick, set in initCommonListElements.
		if (getAssociatedWidgetModule() != null) {
			button.setText(R.string.button_try_now);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLssReceiver);
		}
		super.onDestroy();
	}
}

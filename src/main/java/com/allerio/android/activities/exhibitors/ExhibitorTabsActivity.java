package com.allerio.android.activities.exhibitors;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieTabActivity;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.misc.TagFilter;
import com.ixnelio.android.db.config.widgets.ExhibitorConfig;

/**
 * The exhibitors module: an A-Z tab and, when the exhibitors config has it, a Featured tab, each
 * an ExhibitorListActivity.
 */
public class ExhibitorTabsActivity extends GenieTabActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_tabs_bottom);

		final ExhibitorConfig cfg = getWidgetConfig().getExhibitors();
		getActionbarCommon().setTitle(cfg.getTitle());

		addTab("aToZ", cfg.getAtoz(), false);
		if (cfg.getFeatured() != null) {
			addTab("featured", cfg.getFeatured(), true);
		}
	}

	private void addTab(final String tag, final TagFilter filter, final boolean featured) {
		final Intent intent = new Intent(this, ExhibitorListActivity.class);
		intent.putExtras(addInheritedExtras(new Bundle()));
		intent.putExtra(ExhibitorListActivity.FILTER_FEATURED_EXTRA, featured);
		// Without an aToZ section the list is titled with the exhibitors noun.
		final String title = (filter != null) ? filter.getTitle() : getConfig().getNoun(Noun.NounKey.EXHIBITORS, Noun.NounType.PLURAL);
		final TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(buildBottomIndicator(title, "")).setContent(intent));
	}

	/** The search action of the bar searches from the shown list (exhibitors). */
	@Override
	public boolean onSearchRequested() {
		return getLocalActivityManager().getCurrentActivity().onSearchRequested();
	}
}

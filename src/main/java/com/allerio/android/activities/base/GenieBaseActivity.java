package com.allerio.android.activities.base;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.allerio.android.activities.infopages.GenieMobileInAppBrowserWebViewClient;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.actionbar.GenieActionbarControls;
import com.allerio.android.ui.actionbar.GenieBottomActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.intents.NavigationIntent;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.FeatureConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.android.services.ServiceManager;

/**
 * Base of the app's activities. Every content layout is put into the baseui frame, so each screen
 * has the top action bar and the (hidden) bottom action bar. Inside a tab the own top bar starts
 * hidden and getActionbar() is the tab activity's bar.
 */
public class GenieBaseActivity extends FragmentActivity implements GenieActivity, GenieActionbarControls {

	private GenieActionbar mActionbar;
	private GenieBottomActionbar mBottomActionbar;

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(GenieActivityStaticMethods.inflateInFrame(this, layoutResID));
		if (isInsideTab()) {
			getActionbarCommon().setVisibility(false);
		}
	}

	@Override
	public boolean isInsideTab() {
		return GenieActivityStaticMethods.isInsideTab(this);
	}

	public DataStoreSingleton getDataStore() {
		return GenieActivityStaticMethods.getDataStore(this);
	}

	public AppConfig getConfig() {
		return getDataStore().getConfig(this, false);
	}

	public WidgetConfig getWidgetConfig() {
		return getConfig().getWidgets();
	}

	public FeatureConfig getFeatureConfig() {
		return getConfig().getFeatureConfig();
	}

	public GenieConnectDatabase getDatabase() {
		return getDataStore().getDB();
	}

	@Override
	public GenieActionbar getActionbar() {
		if (getParent() instanceof GenieActionbarControls) {
			return ((GenieActionbarControls) getParent()).getActionbar();
		}
		return getActionbarCommon();
	}

	/**
	 * This activity's own top bar, even inside a tab.
	 */
	public GenieActionbar getActionbarCommon() {
		if (mActionbar == null) {
			mActionbar = new GenieActionbar(this);
		}
		return mActionbar;
	}

	public GenieBottomActionbar getBottomActionbar() {
		if (mBottomActionbar == null) {
			mBottomActionbar = new GenieBottomActionbar(this);
		}
		return mBottomActionbar;
	}

	public boolean isConnected() {
		return NetworkUtils.isConnected(this);
	}

	public void startActivityCarefully(final Intent intent) {
		GenieActivityStaticMethods.startActivityCarefully(this, intent);
	}

	public void navigateTo(final NavigationIntent intent) {
		Navigation.navigateTo(this, intent);
	}

	public void openWidget(final GenieMobileModule module) {
		Navigation.openWidget(this, module);
	}

	public void close(final Cursor cursor) {
		DbHelper.close(cursor);
	}

	public void requery(final Cursor cursor) {
		GenieActivityStaticMethods.requery(cursor);
	}

	public void setupWebView(final WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new GenieMobileInAppBrowserWebViewClient(this));
	}

	public void showAdvert() {
		UIUtils.displayAdvert(this, true);
	}

	public void showIndicator(final boolean show) {
		showIndicator(show, false);
	}

	/**
	 * Busy spinner; left selects the one before the title. Inside a tab the tab activity shows it.
	 */
	public void showIndicator(final boolean show, final boolean left) {
		if (getParent() instanceof GenieTabActivity) {
			((GenieTabActivity) getParent()).showIndicator(show);
		} else {
			getActionbar().showAction(left ? GenieActionbar.ACTION.INDICATOR_LEFT : GenieActionbar.ACTION.INDICATOR, show);
		}
	}

	/**
	 * SEARCH action; goes through onSearchRequested so the screens' search targets apply.
	 */
	public void onSearchClick(final View v) {
		onSearchRequested();
	}

	/**
	 * REFRESH action: the full sync of the visitor's user data with the server.
	 */
	public void onRefreshClick(final View v) {
		ServiceManager.doSyncLiveDataFull(this, null);
	}
}

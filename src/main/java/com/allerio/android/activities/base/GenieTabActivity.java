/*
 * Tab-host base that passes most helpers (database, config, action bar, careful activity start) on
 * to GenieActivityStaticMethods or the data store, and that holds secure screens behind login.
 * onCreate starts LoginActivity for a result when the screen is secure and the visitor is logged
 * out. onActivityResult then either calls onLoginSuccess or finishes. Tab screens build each tab's
 * intent with addInheritedExtras and give it an indicator from buildBottomIndicator or
 * buildBottomDisabledIndicator.
 */
package com.allerio.android.activities.base;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.actionbar.GenieActionbarControls;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;

/**
 * Base of the tab screens (support-v4 r7 has no FragmentTabHost). Offers the same helpers as
 * GenieBaseActivity through GenieActivityStaticMethods. A secure screen (intent extra
 * "is_secure") sends a logged-out visitor to login first and builds through onLoginSuccess().
 */
public class GenieTabActivity extends TabActivity implements GenieActivity, GenieActionbarControls {

	/**
	 * Built lazily by getActionbarCommon and then reused, so getActionbar and getActionbarCommon
	 * return the same bar.
	 */
	private GenieActionbar mActionbar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Login is launched only on a first creation; a recreated activity (non-null saved state)
		// does not start it again.
		if (savedInstanceState == null && isSecure() && !isAuthenticated()) {
			final Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("is_home", false);
			// The outcome comes back through onActivityResult under REQUEST_CODE_LOGIN.
			startActivityForResult(login, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GenieActivityStaticMethods.REQUEST_CODE_LOGIN) {
			// Success needs both RESULT_OK and a visitor that VisitorLoginManager reports as
			// authenticated; either one alone does not call onLoginSuccess.
			if (resultCode == RESULT_OK && isAuthenticated()) {
				onLoginSuccess();
			} else if (isSecure() && !isAuthenticated()) {
				// A secure screen that is still without a login cannot be shown, so it closes; a
				// non-secure screen stays open whatever the result.
				finish();
			}
		}
	}

	/**
	 * Empty hook for subclasses. It runs only after a successful login result, so a screen that is
	 * not secure, or was already authenticated at creation, never gets this call from this class.
	 */
	protected void onLoginSuccess() {
	}

	public boolean isSecure() {
		// A missing extra means the screen is not secure.
		return getIntent().getBooleanExtra("is_secure", false);
	}

	public boolean isAuthenticated() {
		return VisitorLoginManager.isVisitorAuthenticated(this);
	}

	@Override
	public void setContentView(final int layoutResID) {
		// The layout first goes through GenieActivityStaticMethods.inflateInFrame, and TabActivity
		// receives the view that comes back.
		super.setContentView(GenieActivityStaticMethods.inflateInFrame(this, layoutResID));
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

	public GenieConnectDatabase getDatabase() {
		return getDataStore().getDB();
	}

	@Override
	public GenieActionbar getActionbar() {
		return getActionbarCommon();
	}

	public GenieActionbar getActionbarCommon() {
		if (mActionbar == null) {
			mActionbar = new GenieActionbar(this);
		}
		return mActionbar;
	}

	public void startActivityCarefully(final Intent intent) {
		GenieActivityStaticMethods.startActivityCarefully(this, intent);
	}

	public void close(final Cursor cursor) {
		DbHelper.close(cursor);
	}

	public void showIndicator(final boolean show) {
		getActionbar().showAction(GenieActionbar.ACTION.INDICATOR, show);
	}

	public void showAdvert(final BaseConfig config) {
		UIUtils.displayAdvert(this, true);
	}

	public void onSearchClick(final View v) {
		// Routes a layout onClick to the activity's search request, which subclasses may override.
		onSearchRequested();
	}

	/**
	 * Copies the extras every tab should inherit from this activity's intent; the per-tab keys
	 * (day, favourite, filters, display mode) are left alone.
	 */
	public Bundle addInheritedExtras(final Bundle b) {
		// With null extras b is returned unchanged; otherwise only the two keys below are copied,
		// and the same bundle is returned so calls can be chained.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("associated_non_my_event_widget")) {
				b.putSerializable("associated_non_my_event_widget", extras.getSerializable("associated_non_my_event_widget"));
			}
			if (extras.containsKey("hide_advert")) {
				b.putBoolean("hide_advert", extras.getBoolean("hide_advert"));
			}
		}
		return b;
	}

	public View buildBottomIndicator(final String line1, final String line2) {
		// Inflated against the tab widget so its layout params suit the widget, but with
		// attachToRoot false; the caller's tab spec attaches it.
		final View v = getLayoutInflater().inflate(R.layout.baseui_tab_indicator, getTabWidget(), false);
		((TextView) v.findViewById(R.id.baseui_tab_line1)).setText(line1);
		((TextView) v.findViewById(R.id.baseui_tab_line2)).setText(line2);
		return v;
	}

	/**
	 * Greyed-out indicator, tagged "disabled".
	 */
	public View buildBottomDisabledIndicator(final String line1, final String line2) {
		final View v = buildBottomIndicator(line1, line2);
		// Both lines take the same disabled colour from resources.
		final int grey = getResources().getColor(R.color.baseui_tab_disabled_text);
		((TextView) v.findViewById(R.id.baseui_tab_line1)).setTextColor(grey);
		((TextView) v.findViewById(R.id.baseui_tab_line2)).setTextColor(grey);
		v.setTag("disabled");
		return v;
	}
}

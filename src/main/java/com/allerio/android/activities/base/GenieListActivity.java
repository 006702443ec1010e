package com.allerio.android.activities.base;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;

/**
 * ListActivity-like base on top of FragmentActivity: the layout holds @android:id/list.
 */
public class GenieListActivity extends GenieBaseActivity {

	public ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	public void setListAdapter(final ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 * The module of the widget named by the intent extra "associated_non_my_event_widget", or
	 * null when there is none.
	 */
	protected GenieMobileModule getAssociatedWidgetModule() {
		final GenieWidget widget = (GenieWidget) getIntent().getSerializableExtra("associated_non_my_event_widget");
		if (widget == null || widget == GenieWidget.NONE) {
			return null;
		}
		return getWidgetConfig().getModule(this, widget);
	}

	/**
	 * The empty view's "try now" button: opens the associated widget.
	 */
	public void onOpenAppropriateWidgetClick(final View v) {
		final GenieMobileModule module = getAssociatedWidgetModule();
		if (module != null) {
			openWidget(module);
		}
	}
}

/*
 * Builds the launcher list from the dashboard widget links of the event config and chooses the
 * startup sync. mModules is filled once in onCreate and is the only link between a list row and
 * its module. onResume turns it into labels with badge counts, and onItemClick opens the module at
 * the tapped row.
 */
package com.allerio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allerio.android.activities.base.GenieListActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the event's dashboard modules, each opening its screen. Starts the first
 * load of the event's data when it has not been loaded yet, else, unless a data service is
 * running, the update of the data to the server's newest version.
 */
public class DashboardActivity extends GenieListActivity implements AdapterView.OnItemClickListener {

    private final List<GenieMobileModule> mModules = new ArrayList<GenieMobileModule>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        setContentView(list);
        list.setOnItemClickListener(this);

        final AppConfig config = getConfig();
        setTitle(config.getEventName());
        // Links whose type yields no module are skipped, so mModules holds only openable modules
        // and its indexes match the rows built in onResume.
        for (WidgetLink link : config.getWidgets().getDashboard().getWidgets()) {
            final GenieMobileModule module = getWidgetConfig().getModule(this, link.getType());
            if (module != null) {
                mModules.add(module);
            }
        }

        // No stored version for the current event means its data was never loaded, so the
        // INITIALISE sync runs and the wait screen is opened over the dashboard.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString(MultiEventHelper.getCurrentVersionPrefsKey(this), null) == null) {
            startService(new Intent(this, DataSyncService.class)
                    .putExtra(DataSyncServiceFields.EXTRA_ACTION_TYPE, DataSyncServiceFields.ACTION_TYPE_INITIALISE));
            startActivity(new Intent(this, DataUpdateWaitActivity.class));
        } else if (!ServiceManager.areAnyDataServicesRunning(this)) {
            // UPDATE is skipped while any data service runs, so a sync already under way is not
            // started a second time.
            startService(new Intent(this, DataSyncService.class)
                    .putExtra(DataSyncServiceFields.EXTRA_ACTION_TYPE, DataSyncServiceFields.ACTION_TYPE_UPDATE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are rebuilt on each resume so badge counts changed on other screens show on
        // return; a count of 3 on "Messages" gives "Messages (3)", while 0 or less gives just
        // "Messages".
        final List<String> labels = new ArrayList<String>();
        for (GenieMobileModule module : mModules) {
            final int badge = module.performBadgeCount(this);
            labels.add(badge > 0 ? module.getLabel() + " (" + badge + ")" : module.getLabel());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Navigation.openWidget(this, mModules.get(position));
    }
}

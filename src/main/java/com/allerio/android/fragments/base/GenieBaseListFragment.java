package com.allerio.android.fragments.base;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

/**
 * Base of the app's list fragments. A load marked running when the fragment pauses is stopped
 * through stopLoader(); the subclasses restart it in onResume.
 */
public class GenieBaseListFragment extends ListFragment {

    private boolean mLoaderRunning = false;

    public DataStoreSingleton getDataStore(final Context context) {
        return GenieActivityStaticMethods.getDataStore(context);
    }

    public AppConfig getConfig() {
        return getDataStore(getActivity()).getConfig(getActivity(), false);
    }

    public WidgetConfig getWidgetConfig() {
        return getConfig().getWidgets();
    }

    /**
     * Each fragment has its own LoaderManager, so one id serves.
     */
    public int getLoaderId() {
        return 1;
    }

    public void markLoaderAsRunning(final boolean running) {
        mLoaderRunning = running;
    }

    /**
     * Shows the advert bar of the fragment's layout, if it has one.
     */
    public void showAdvert(final BaseConfig config) {
        final View advert = getView().findViewById(R.id.footer_ad);
        if (advert != null) {
            advert.setVisibility(View.VISIBLE);
        }
    }

    protected void stopLoader() {
    }

    /**
     * Row clicks go to the hosting activity's onItemClick when it has one, else to Navigation.
     */
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (getActivity() instanceof AdapterView.OnItemClickListener) {
            ((AdapterView.OnItemClickListener) getActivity()).onItemClick(parent, view, position, id);
        } else {
            Navigation.onEntityItemClick(getActivity(), parent, view, position, id);
        }
    }

    @Override
    public void onPause() {
        if (mLoaderRunning) {
            stopLoader();
            mLoaderRunning = false;
        }
        super.onPause();
    }
}

/*
 * Builds list views, expandable lists and list fragments for one Activity, for use by the schedule
 * and details helpers that extend it. The constructor captures the activity, its database and
 * config from DataStoreSingleton, and an optional title colour. Subclasses reach these through the
 * protected getters. createListView, createExpandableListView and createListFragment return null
 * when their adapter is empty, so callers must handle a null result. addMapLocations appends a
 * header and location rows to a MergeAdapter, which a subclass then wraps with createListView.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.container.FragmentInfo;
import com.allerio.android.fragments.other.AlleRioSimpleListFragment;
import com.allerio.android.ui.actionbar.GenieActionbarControls;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

import java.util.List;

abstract class BaseViewHelper {

    private final Activity mActivity;
    private final AppConfig mConfig;
    private final GenieConnectDatabase mDb;
    /**
     * Details-title colour taken from the action bar, or null when the activity does not implement
     * GenieActionbarControls; getTitleColour returns it unchanged.
     */
    private final Integer mTitleColour;


    public BaseViewHelper(final Activity activity) {
        mActivity = activity;

        mDb = DataStoreSingleton.getInstance(activity).getDB();
        mConfig = DataStoreSingleton.getInstance(activity).getConfig(activity, false);

        if (mActivity instanceof GenieActionbarControls) {
            final GenieActionbarControls actionbarActivity = (GenieActionbarControls) mActivity;
            mTitleColour = actionbarActivity.getActionbar().getDetailsTitleColour();
        } else {
            mTitleColour = null;
        }
    }

    /**
     * Adds nothing when locationList is empty; otherwise it adds one header row, then one row per
     * pair in list order. Each row and its map button are tagged with the location text
     * (pair.first), so the text can be read back from either view. The button is disabled and
     * hidden unless interactive maps are available and pair.second is at least 1: ("Hall 2", 0L)
     * hides it, while ("Hall 2", 1L) with maps available keeps it.
     */
    protected void addMapLocations(final List<Pair<String, Long>> locationList,
                                   final boolean interactiveMapsAvailable, final MergeAdapter adapter) {
        if (locationList.size() > 0) {
            final View locationHeaderView = getActivity().getLayoutInflater().inflate(R.layout.list_section_header_holo, null);
            UIUtils.setHeaderText(locationHeaderView, R.string.exhibitor_location, getActivity());
            adapter.addView(locationHeaderView);

            for (final Pair<String, Long> pair : locationList) {
                final View locationView = getActivity().getLayoutInflater().inflate(R.layout.list_item_location, null);
                final TextView tLocation = (TextView) locationView.findViewById(R.id.location);
                final Button b = (Button) locationView.findViewById(R.id.btn_map);
                b.setTag(pair.first);
                locationView.setTag(pair.first);
                tLocation.setText(pair.first);
                if ((!interactiveMapsAvailable) || (pair.second < 1)) {
                    b.setEnabled(false);
                    b.setVisibility(View.GONE);
                }
                adapter.addView(locationView);

            }
        }
    }

    /**
     * The activity must implement ExpandableListView.OnChildClickListener or the cast throws
     * ClassCastException. An adapter with zero groups yields null and inflates nothing.
     */
    public View createExpandableListView(final ResourceCursorTreeAdapter adapter, final String adapterName) {
        final View view;
        if (adapter.getGroupCount() > 0) {
            view = mActivity.getLayoutInflater().inflate(R.layout.page_generic_expandablelist, null);
            ((ExpandableListView) view.findViewById(R.id.list)).setOnChildClickListener((ExpandableListView.OnChildClickListener) mActivity);
            ((ExpandableListView) view.findViewById(R.id.list)).setAdapter(adapter);
            ((ExpandableListView) view.findViewById(R.id.list)).setTag(adapterName);
        } else {
            view = null;
        }

        return view;
    }

    /**
     * Retaining the instance keeps the fragment and its adapter across configuration changes such
     * as rotation. An empty adapter yields null, which addFragmentToAdapter in the details helper
     * skips.
     */
    public Fragment createListFragment(final ListAdapter adapter, final String adapterName) {
        final Fragment f;
        if (adapter.getCount() > 0) {
            f = new AlleRioSimpleListFragment();
            ((AlleRioSimpleListFragment) f).setAdapterLazily(adapter, adapterName);
            f.setRetainInstance(true);
        } else {
            f = null;
        }

        return f;
    }

    /**
     * Creates no fragment, only a FragmentInfo that names AlleRioSimpleListFragment and carries
     * its arguments. entityType is stored under LIST_TYPE and entityId under ENTITY_ID.
     */
    public FragmentInfo createListFragmentInfo(final int entityType, final int entityId, final String listTag) {
        final Bundle args = new Bundle();
        args.putInt("ENTITY_ID", entityId);
        args.putInt("LIST_TYPE", entityType);
        args.putString("LIST_TAG", listTag);

        return new FragmentInfo(AlleRioSimpleListFragment.class, args);
    }

    /**
     * The activity must implement AdapterView.OnItemClickListener or the cast throws
     * ClassCastException. With an empty adapter, only a debug line is logged and null is returned.
     */
    public View createListView(final ListAdapter adapter, final String adapterName) {
        final View view;
        if (adapter.getCount() > 0) {
            view = mActivity.getLayoutInflater().inflate(R.layout.page_generic_list, null);
            final ListView list = (ListView) view.findViewById(R.id.list);
            list.setOnItemClickListener((AdapterView.OnItemClickListener) mActivity);
            list.setAdapter(adapter);
            list.setTag(adapterName);
        } else {
            Log.debug("^ BASEVIEWHELPER: Adapter has no views '" + adapterName + "'");
            view = null;
        }

        return view;
    }

    /**
     * The activity, config and database are fixed at construction; subclasses share these
     * instances rather than looking them up again.
     */
    protected Activity getActivity() {
        return mActivity;
    }

    protected AppConfig getConfig() {
        return mConfig;
    }

    protected GenieConnectDatabase getDatabase() {
        return mDb;
    }

    public Integer getTitleColour() {
        return mTitleColour;
    }
}

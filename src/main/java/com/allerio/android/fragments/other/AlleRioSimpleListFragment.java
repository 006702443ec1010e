package com.allerio.android.fragments.other;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.fragments.base.GenieBaseListFragment;

/**
 * A list fragment that uses an adapter supplied by the caller instead of a loader.
 */
public class AlleRioSimpleListFragment extends GenieBaseListFragment
        implements AdapterView.OnItemClickListener {

    /* Constants for getting extra results */
    public static final String EXTRA_ENTITY_ID = "ENTITY_ID";
    public static final String EXTRA_LIST_TYPE = "LIST_TYPE";
    public static final String EXTRA_LIST_TAG = "LIST_TAG";

    /**
     * List types: POI, exhibitor or speaker details
     */
    public static final int TYPE_POI_DETAILS = 500;
    public static final int TYPE_EXHIBITOR_DETAILS = 1000;
    public static final int TYPE_SPEAKER_DETAILS = 1500;

    private ListAdapter mListAdapter;

    private String mTag;

    /**
     * No loader is used, so there is nothing to stop.
     */
    @Override
    protected void stopLoader() {

    }

    /**
     * Sets the list element on click listener and sets up the list with the
     * lazily supplied adapter, if the list has no adapter yet
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is applied only if it was supplied before this point and the list has none
        // yet. The click listener and tag are set only together with it.
        if (getListView().getAdapter() == null && mListAdapter != null) {

            getListView().setOnItemClickListener(this);
            getListView().setTag(mTag);
            setListAdapter(mListAdapter);

        }
    }

    /**
     * Stores the adapter and list view tag; they are applied to the list once
     * the activity is created.
     */
    public void setAdapterLazyly(ListAdapter adapter, String parcelableExtra) {
        mListAdapter = adapter;
        // Despite its name, this value is used only as the list view tag.
        mTag = parcelableExtra;
    }

}

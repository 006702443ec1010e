package com.allerio.android.fragments.other;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.fragments.base.GenieBaseListFragment;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.commonsware.cwac.merge.MergeAdapter;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * A list fragment that uses an adapter supplied by the caller instead of a loader, or, when made
 * from its arguments alone, builds the details list they name.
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
     * lazily supplied adapter, or the one built from the arguments, if the list has no adapter yet
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a lazily supplied adapter, the arguments (see createListFragmentInfo) name the
        // list tag and the details list to build.
        if (mListAdapter == null && getArguments() != null) {
            mTag = getArguments().getString(EXTRA_LIST_TAG);
            mListAdapter = getAdapterFromArguments(getArguments().getInt(EXTRA_LIST_TYPE),
                    getArguments().getInt(EXTRA_ENTITY_ID));
        }

        // The adapter is applied only if it was supplied before this point and the list has none
        // yet. The click listener and tag are set only together with it.
        if (getListView().getAdapter() == null && mListAdapter != null) {

            getListView().setOnItemClickListener(this);
            getListView().setTag(mTag);
            setListAdapter(mListAdapter);

        }
    }

    /**
     * Builds the POI, exhibitor or speaker details list of the entity with the helpers the details
     * screens use. Null when the entity is missing or has nothing to show. The views are filled at
     * once, so the cursor is closed here.
     */
    private ListAdapter getAdapterFromArguments(final int listType, final long entityId) {
        final GenieConnectDatabase db = getDataStore(getActivity()).getDB();
        final DetailsViewHelper helper = new DetailsViewHelper(getActivity());
        final MergeAdapter adapter = new MergeAdapter();
        ListAdapter result = null;
        EasyCursor cursor = null;
        if (listType == TYPE_POI_DETAILS) {
            cursor = db.getPoisDb().getById(entityId);
            final AlleRioSimpleListFragment details = DbHelper.has(cursor)
                    ? (AlleRioSimpleListFragment) helper.getPoiDetailsFragment(cursor, mTag) : null;
            result = (details == null) ? null : details.mListAdapter;
        } else if (listType == TYPE_EXHIBITOR_DETAILS) {
            cursor = db.getExhibitorsDb().getExhibitorDetails(entityId);
            result = (DbHelper.has(cursor) && helper.addExhibitorDetailsView(cursor, mTag, adapter) != null) ? adapter : null;
        } else if (listType == TYPE_SPEAKER_DETAILS) {
            cursor = db.getSpeakersDb().getById(entityId);
            result = (DbHelper.has(cursor) && helper.addSpeakerDetailsView(cursor, mTag, adapter) != null) ? adapter : null;
        }
        DbHelper.close(cursor);
        return result;
    }

    /**
     * Stores the adapter and list view tag; they are applied to the list once
     * the activity is created.
     */
    public void setAdapterLazily(ListAdapter adapter, String listTag) {
        mListAdapter = adapter;
        mTag = listTag;
    }

}

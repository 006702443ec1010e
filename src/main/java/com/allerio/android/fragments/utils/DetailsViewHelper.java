/*
 * Assembles detail screens for downloadables, exhibitors, speakers, products and points of
 * interest. Most add methods append a section header, an adapter or an inflated info view to a
 * caller-supplied MergeAdapter, then wrap the whole merge adapter in a new ListView through
 * createListView. The returned list therefore shows everything appended so far, not only what this
 * call added. The exhibitor and speaker details views hide empty sections and add their layout
 * only when some section has content; otherwise they return null. getPoiDetailsFragment uses its
 * own MergeAdapter and returns a list fragment, and addFragmentToAdapter skips the null fragments
 * such builders may return.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.base.GenieFragmentPagerAdapter;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.PersonContactUtils;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class DetailsViewHelper extends BaseViewHelper {

    public DetailsViewHelper(final Activity activity) {
        super(activity);
    }

    /**
     * Always adds the inflated view. A missing or empty description is replaced by a fallback
     * message built from the singular noun configured for downloadables, and the Description
     * header is set either way. The noun comes from the primary config, not from the helper's
     * cached config.
     */
    public View addDownloadableDetailsView(final EasyCursor downloadableCursor, final String tag,
                                           final MergeAdapter mergeAdapters) {
        final String detailsString = downloadableCursor.getString(downloadableCursor.getColumnIndex("fullDescription"));

        final View downloadableDetails = getActivity().getLayoutInflater().inflate(
                R.layout.details_downloadable_holo, null);
        final TextView details = (TextView) downloadableDetails.findViewById(R.id.details);

        String downloadableNoun = DataStoreSingleton.getInstance(getActivity())
                .getPrimaryConfig(getActivity(), false).getNoun(Noun.NounKey.DOWNLOADABLES, Noun.NounType.SINGULAR);

        if (StringUtils.has(detailsString)) {
            details.setText(detailsString);
            UIUtils.setHeaderText(downloadableDetails.findViewById(R.id.bio_header), R.string.description, getActivity());
        } else {
            details.setText(getActivity().getString(R.string.no_downloads_full_description, downloadableNoun));
            UIUtils.setHeaderText(downloadableDetails.findViewById(R.id.bio_header), R.string.description, getActivity());
        }

        mergeAdapters.addView(downloadableDetails);

        return createListView(mergeAdapters, tag);
    }

    /**
     * An empty cursor appends nothing, but a list view is still built over mergeAdapters; it is
     * null only if nothing was appended earlier either. An empty label skips the section header,
     * and the label also becomes the list's tag.
     */
    public View addDownloadableList(final EasyCursor downloadablesCursor, final String label,
                                    final MergeAdapter mergeAdapters) {

        if (downloadablesCursor.getCount() > 0) {
            final ListAdapter adapter = AdapterManager.getAdapter(getActivity(),
                    GenieEntity.DOWNLOADABLE,
                    getConfig(), downloadablesCursor, null);

            if (label.length() > 0) {
                View v = UIUtils.getListSectionHeader(label, getActivity());
                mergeAdapters.addView(v);
            }

            mergeAdapters.addAdapter(adapter);
        } else {
            Log.debug("^ DETAILSVIEWHELPER: No " + label);
        }

        return createListView(mergeAdapters, label);
    }

    public View addExhibitorDetailsView(final EasyCursor exhibitorCursor, final String tag,
                                        final MergeAdapter mergeAdapters) {
        // Every location is given the value 1L, so addMapLocations keeps its map button whenever
        // interactive maps are available.
        final List<Pair<String, Long>> locationList = new ArrayList<Pair<String, Long>>();
        final View infoView = getActivity().getLayoutInflater().inflate(
                R.layout.details_exhibitor_holo, null);
        final TextView details = (TextView) infoView.findViewById(R.id.details);

        UIUtils.setHeaderText(infoView.findViewById(R.id.description_header), R.string.description, getActivity());


        //get the text
        final String detailsString = exhibitorCursor.getString("fullDescription");

        // Scans from the cursor's current row to the last, adding each non-empty locations value.
        // Duplicates are kept, each as its own row. The description was read from the starting row
        // before the scan.
        while (!exhibitorCursor.isAfterLast()) {
            final String location = exhibitorCursor.optString("locations");
            if (StringUtils.has(location)) {
                locationList.add(new Pair<String, Long>(location, 1L));
            }
            exhibitorCursor.moveToNext();
        }
        // Rewinds the cursor so populateContactDetails below reads the first row instead of a
        // cursor positioned past the end.
        exhibitorCursor.moveToFirst();

        boolean gotLocation = false;
        if (locationList.size() > 0) {
            gotLocation = true;
            final boolean interactiveMapsEnabled = getConfig().getWidgets().getMapping().isInteractiveMapsAvailable();

            addMapLocations(locationList, interactiveMapsEnabled, mergeAdapters);
        }

        boolean gotDescription = false;
        if (StringUtils.has(detailsString)) {
            gotDescription = true;
            details.setText(detailsString);
        } else {
            infoView.findViewById(R.id.description_header).setVisibility(View.GONE);
            infoView.findViewById(R.id.description_layout).setVisibility(View.GONE);
        }

        final boolean gotContact = PersonContactUtils.populateContactDetails(getActivity(),
                infoView, exhibitorCursor, true, getTitleColour());

        View view;
        // Location rows were appended before infoView, so they appear above the description and
        // contact block. With locations but no description or contact, infoView is still added,
        // with its description hidden.
        if (gotLocation || gotDescription || gotContact) {
            mergeAdapters.addView(infoView);
            view = createListView(mergeAdapters, tag);
        } else {
            view = null;
        }

        return view;
    }

    /**
     * Create an adapter for the passed exhibitors and return a list view for it.
     *
     * @param exhibitors    An easy cursor filled with exhibitors.
     * @param description   String that describes the entity type.
     * @param mergeAdapters MergeAdapter to which the adapter is added.
     * @param showType      Unused.
     */
    public View addExhibitorList(final EasyCursor exhibitors, final String description,
                                 final MergeAdapter mergeAdapters, final boolean showType) {

        // Follows the same pattern as addProductList but uses the exhibitor list adapter; the
        // description serves as both header text and list tag.
        if (exhibitors.getCount() > 0) {
            final ListAdapter adapter = AdapterManager.getExhibitorListAdapter(getActivity(),
                    getConfig(),
                    exhibitors, false);
            if (description.length() > 0) {
                View v = UIUtils.getListSectionHeader(description, getActivity());
                mergeAdapters.addView(v);
            }

            mergeAdapters.addAdapter(adapter);
        } else {
            Log.debug("^ DETAILSVIEWHELPER: No " + description);
        }

        return createListView(mergeAdapters, description);
    }

    /**
     * Pairs with builders such as getPoiDetailsFragment that return null for empty content, so
     * empty pages are left out of the pager.
     */
    public void addFragmentToAdapter(final GenieFragmentPagerAdapter pagerAdapter,
                                     final Fragment f, final String fragmentName) {
        if (f != null) {
            pagerAdapter.add(f, fragmentName);
        }
    }

    /**
     * Create an adapter for the passed products and return a list view for it.
     *
     * @param products
     * @param description   {string} to describe the entity type, also used as the view's tag
     * @param mergeAdapters MergeAdapter to which the adapter is added
     */
    public View addProductList(final EasyCursor products, final String description,
                               final MergeAdapter mergeAdapters) {
        // The header is added only for a non-empty description and comes before this adapter's
        // rows. With no products, a debug line is logged and the list view is built over whatever
        // the merge adapter already holds.
        if (products.getCount() > 0) {
            final ListAdapter adapter = AdapterManager.getAdapter(getActivity(),
                    GenieEntity.PRODUCT, getConfig(),
                    products, null);

            if (description.length() > 0) {
                View v = UIUtils.getListSectionHeader(description, getActivity());
                mergeAdapters.addView(v);
            }

            mergeAdapters.addAdapter(adapter);
        } else {
            Log.debug("^ DETAILSVIEWHELPER: No " + description);
        }
        return createListView(mergeAdapters, description);
    }

    public View addSpeakerDetailsView(final EasyCursor speaker, final String tag,
                                      final MergeAdapter mergeAdapters) {

        final String titleString = speaker.getString(speaker.getColumnIndex("jobTitle"));
        final String detailsString = speaker.getString(speaker.getColumnIndex("fullDescription"));

        final View speakerDetails = getActivity().getLayoutInflater().inflate(
                R.layout.details_speaker_holo, null);
        final TextView title = (TextView) speakerDetails.findViewById(R.id.title);
        final TextView details = (TextView) speakerDetails.findViewById(R.id.details);

        boolean gotTitle = false;
        // The title only needs to be non-null, so an empty jobTitle still shows the details
        // section. The bio below also requires a non-empty string.
        if (titleString != null) {
            gotTitle = true;
            title.setText(titleString);
            UIUtils.setHeaderText(speakerDetails.findViewById(R.id.details_header), R.string.details_label, getActivity());
        } else {
            speakerDetails.findViewById(R.id.details_header).setVisibility(View.GONE);
            speakerDetails.findViewById(R.id.details_layout).setVisibility(View.GONE);
        }

        boolean gotDetails = false;
        if (detailsString != null && !detailsString.equals("")) {
            gotDetails = true;
            details.setText(detailsString);
            UIUtils.setHeaderText(speakerDetails.findViewById(R.id.bio_header), R.string.bio_label, getActivity());
        } else {
            speakerDetails.findViewById(R.id.bio_header).setVisibility(View.GONE);
            speakerDetails.findViewById(R.id.bio_layout).setVisibility(View.GONE);
        }

        final boolean gotContact = PersonContactUtils.populateContactDetails(getActivity(),
                speakerDetails, speaker, true, getTitleColour());

        View view;
        // Any one of title, bio or contact content is enough to add the whole layout; sections
        // hidden above stay gone inside it.
        if (gotTitle || gotDetails || gotContact) {
            mergeAdapters.addView(speakerDetails);
            view = createListView(mergeAdapters, tag);
        } else {
            view = null;
        }

        return view;
    }

    /**
     * A fresh MergeAdapter means the fragment shows only this point of interest's info view.
     */
    public Fragment getPoiDetailsFragment(final EasyCursor poi, final String tag) {

        final MergeAdapter mergeAdapters = new MergeAdapter();
        final View infoView = getActivity().getLayoutInflater().inflate(
                R.layout.details_exhibitor_holo, null);
        final TextView details = (TextView) infoView.findViewById(R.id.details);
        final String detailsString = poi.optString("fullDescription");

        UIUtils.setHeaderText(infoView.findViewById(R.id.description_header), R.string.description, getActivity());

        boolean gotDescription = true;
        // Whitespace-only text counts as missing: "  " trims to length 0, which hides the header
        // and description layout.
        if (detailsString == null || detailsString.trim().length() <= 0) {
            gotDescription = false;
            infoView.findViewById(R.id.description_header).setVisibility(View.GONE);
            infoView.findViewById(R.id.description_layout).setVisibility(View.GONE);
        } else {
            details.setText(detailsString);
        }

        final boolean gotContact = PersonContactUtils.populateContactDetails(getActivity(),
                infoView, poi, true, getTitleColour());

        Fragment fragment = null;
        // When this branch runs, the merge adapter holds infoView, so createListFragment returns a
        // fragment; otherwise null is returned.
        if (gotDescription || gotContact) {
            mergeAdapters.addView(infoView);
            fragment = createListFragment(mergeAdapters, tag);
        }

        return fragment;
    }

    /**
     * Chooses the fill-height or the normal section text layout. The inflated root must be a
     * TextView for the cast to succeed.
     */
    public View getText(final CharSequence string, final boolean toFillHeight) {
        TextView tv;
        if (toFillHeight) {
            tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_section_textview_fill_height, null);
        } else {
            tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_section_textview, null);
        }

        tv.setText(string);

        return tv;
    }

    /**
     * Resolves the string resource, then delegates to the CharSequence overload.
     */
    public View getText(final int resourceText, final boolean toFillHeight) {
        final String text = getActivity().getString(resourceText);

        return getText(text, toFillHeight);
    }

}

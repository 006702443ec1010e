/*
 * Adds session sections to a caller-supplied MergeAdapter and then hands that adapter to
 * createListView. Session lists go through addSessionSection, and subsessions go through
 * SessionHelper. The detail screens add a description and a track as text sections, followed by
 * the session's named locations through addMapLocations. A section is appended only when its data
 * is present, so sections appear in call order and an absent one leaves no header behind. The
 * adapter builds up across calls, so sections already in it stay.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Builds the session sections of the details screens. Like the other helpers, each method adds to
 * the caller's MergeAdapter and returns a list view over it, or null when it is empty.
 */
public class SessionDetailsViewHelper extends BaseViewHelper {

    public SessionDetailsViewHelper(final Activity activity) {
        super(activity);
    }

    /**
     * The label is the section header and also the second argument to createListView, the same
     * slot the detail methods fill with their tag.
     */
    public View addSessionList(final EasyCursor sessions, final String label, final MergeAdapter mergeAdapter) {
        addSessionSection(sessions, label, mergeAdapter);
        return createListView(mergeAdapter, label);
    }

    /**
     * Sessions first, then subsessions, in one list.
     */
    public View addSessionAndSubsessionList(final EasyCursor sessions, final EasyCursor subsessions,
                                            final String sessionsLabel, final String subsessionsLabel,
                                            final MergeAdapter mergeAdapter) {
        addSessionSection(sessions, sessionsLabel, mergeAdapter);
        // A non-null subsession cursor goes to SessionHelper as it is, empty or not; only null
        // skips the subsession section.
        if (subsessions != null) {
            SessionHelper.addSubSessionListSection(subsessions, subsessionsLabel, mergeAdapter, getActivity(), getConfig());
        }
        // The sessions label is passed even when only subsessions produced rows.
        return createListView(mergeAdapter, sessionsLabel);
    }

    /**
     * Description, track and the session's locations, each only when present.
     */
    public View addSessionDetailsScreen(final EasyCursor session, final String tag, final MergeAdapter mergeAdapter) {
        // addTextSection drops any text that StringUtils.has rejects, so a session without a
        // description or track gets no header for it.
        addTextSection(getActivity().getString(R.string.description), session.optString("fullDescription"), mergeAdapter);
        addTextSection(getActivity().getString(R.string.adapters_track), session.optString("track"), mergeAdapter);

        // Pairs of location name and the row's "map" value, kept in cursor order.
        final List<Pair<String, Long>> locations = new ArrayList<Pair<String, Long>>();
        // The loop reads from the cursor's current position without calling moveToFirst, so it
        // relies on getSessionLocations returning a cursor already on its first row.
        final EasyCursor locationCursor = getDatabase().getSessionsDb().getSessionLocations(session.getLong("id"));
        if (locationCursor != null) {
            while (!locationCursor.isAfterLast()) {
                final String name = locationCursor.optString("name");
                // Unnamed rows are skipped; for example, rows named "Hall A", "" and "Room 2"
                // yield two pairs.
                if (StringUtils.has(name)) {
                    locations.add(new Pair<String, Long>(name, locationCursor.optLong("map")));
                }
                locationCursor.moveToNext();
            }
            // The cursor is not kept after this loop, so it is closed here.
            locationCursor.close();
        }
        // The mapping widget config decides whether the location entries may use interactive maps.
        addMapLocations(locations, getConfig().getWidgets().getMapping().isInteractiveMapsAvailable(), mergeAdapter);

        return createListView(mergeAdapter, tag);
    }

    /**
     * A subsession gets only its description section.
     */
    public View addSubSessionDetailsView(final EasyCursor subsession, final String tag, final MergeAdapter mergeAdapter) {
        addTextSection(getActivity().getString(R.string.description), subsession.optString("fullDescription"), mergeAdapter);
        return createListView(mergeAdapter, tag);
    }

    private void addSessionSection(final EasyCursor sessions, final String label, final MergeAdapter mergeAdapter) {
        // A null or empty cursor adds nothing, neither the header nor the adapter.
        if (sessions != null && sessions.getCount() > 0) {
            mergeAdapter.addView(UIUtils.getListSectionHeader(label, getActivity()));
            // The header view is added before the adapter, so it sits above the session rows.
            mergeAdapter.addAdapter(AdapterManager.getSessionListAdapter(getActivity(), getConfig(), sessions, true));
        }
    }

    private void addTextSection(final String header, final String text, final MergeAdapter mergeAdapter) {
        if (StringUtils.has(text)) {
            mergeAdapter.addView(UIUtils.getListSectionHeader(header, getActivity()));
            // Inflated with no parent because the MergeAdapter holds the TextView as a standalone
            // row.
            final TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_section_textview, null);
            tv.setText(text);
            mergeAdapter.addView(tv);
        }
    }
}

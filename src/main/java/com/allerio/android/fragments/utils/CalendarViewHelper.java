/*
 * Builds schedule screens, either as an expandable list that groups a day's sessions by track or
 * as a flat session list. getScheduleExpandableListView stores the day and favourite flag in
 * fields that the inner adapter reads each time it queries sessions. Those fields must therefore
 * be set before the adapter is used, and a later call with another day changes what existing
 * adapters query. Group rows come from the given track cursor, and children are that track's
 * sessions fetched from the database schedule. Child rows also show a star or meeting icon for
 * favourites.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.help.dateutils.ScheduleUtils;

import uk.co.alt236.easycursor.EasyCursor;

public class CalendarViewHelper extends BaseViewHelper {

    /**
     * Tree adapter over a track cursor. Its children are sessions queried per track, using the
     * outer helper's day and favourite settings.
     */
    private class CategoryExpandableListAdapter extends SimpleCursorTreeAdapter {

        private EasyCursor mSessionsCursor;
        /**
         * The group cursor, kept so getChildView can move to a group's row and read its track.
         */
        private final EasyCursor mTracks;

        public CategoryExpandableListAdapter(EasyCursor cursor, Context context, int collapsedGroupLayout,
                                             int expandedGroupLayout, String[] collapsedGroupFrom,
                                             int[] collapsedGroupTo, String[] childFrom, int[] childTo) {
            // The superclass takes the group layout and mapping, then the child layout and
            // mapping. expandedGroupLayout therefore becomes the layout of every child row.
            super(context, cursor, collapsedGroupLayout, collapsedGroupFrom, collapsedGroupTo,
                  expandedGroupLayout, childFrom, childTo);

            mTracks = cursor;

        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            EasyCursor sessionsCursor = null;

            // With no day set, null is returned, and the tree adapter treats the group as having
            // no children.
            if (day != null) {
                final String track = groupCursor.getString(groupCursor.getColumnIndex("track"));

                mSessionsCursor = getDatabase().getSchedule().getSchedule(day, track, null, isFavourite, null);
                sessionsCursor = mSessionsCursor;
            }
            return sessionsCursor;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // Sessions are re-queried for this group's track on every child so that
            // mSessionsCursor matches the row being bound. Otherwise the shared cursor holds
            // whichever track was queried last. This query is closed once the child is bound; the
            // cursors from getChildrenCursor belong to the adapter, which closes them.
            mTracks.moveToPosition(groupPosition);
            mSessionsCursor = getDatabase().getSchedule().getSchedule(day, mTracks.getString("track"), null,
                                                                      isFavourite, null);
            final EasyCursor childSessionsCursor = mSessionsCursor;

            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            ImageView favourite = (ImageView) view.findViewById(R.id.favourite_star);

            // The tag defaults to the group's track; for favourite meetings it is replaced below.
            view.setTag(mTracks.getString("track"));

            // Child positions map directly onto rows of the sessions cursor just re-queried for
            // this track.
            mSessionsCursor.moveToPosition(childPosition);

            // The favourite flag is stored as a bit, so only 1 counts as set. A favourite whose
            // track is exactly "My Meetings" gets a meeting icon and that tag, and other
            // favourites get the blue important icon. Non-favourites hide the star, so a recycled
            // row does not keep an old icon.
            if (mSessionsCursor.getInt("isFavourite") == 1) { // BIT

                final String meetingString = "My Meetings";
                String track = mSessionsCursor.getString("track");

                if (track != null && track.equals(meetingString)) {
                    favourite.setImageResource(SessionHelper.getMeetingIcon(getActivity(),
                            mSessionsCursor));
                    view.setTag(meetingString);
                } else {
                    favourite.setImageResource(R.drawable.ic_action_blue_important);
                }
                favourite.setVisibility(View.VISIBLE);
            } else {
                favourite.setVisibility(View.GONE);
            }
            childSessionsCursor.close();

            return view;
        }

        @Override
        public void setViewText(TextView v, String text) {
            if (!ScheduleUtils.mapListTextView(getActivity(), v, text)) {
                // Don't need to check for group because it would
                // have been caught in the previous if statment.
                // i.e. only group views pass through the schedule
                // collapsed
                // view (CollapsedGVIEW) Mapper method. The only
                // othe views passed through are child views
                // (Expanded).
                super.setViewText(v, text);
            }
        }
    }

    /**
     * Shared with the inner adapter and set only by getScheduleExpandableListView when dayId is
     * non-null.
     */
    private String day;
    private boolean isFavourite;

    public CalendarViewHelper(Activity activity) {
        super(activity);
    }

    public View getScheduleExpandableListView(final EasyCursor trackCursor, final String dayId,
                                              final boolean favourite) {
        View view;

        // A null day builds no adapter and leaves the previous day and favourite values in place.
        if (dayId == null) {
            view = null;
        } else {

            day = dayId;
            isFavourite = favourite;

            // Group rows bind "track" to text1. Child rows bind name, start time, end time, colour
            // and location to the five ids in that order.
            CategoryExpandableListAdapter adapter = new CategoryExpandableListAdapter(
                    trackCursor, getActivity(),
                    R.layout.list_item_session_track,
                    R.layout.list_item_session, new String[]{"track"},
                    new int[]{android.R.id.text1},
                    new String[]{"name", "runningTime_from",
                                 "runningTime_to", "colour", "location"},
                    new int[]{R.id.name, R.id.start, R.id.end, R.id.color_indicator, R.id.location});

            view = createExpandableListView(adapter, "ExpandableList");
        }

        return view;
    }

    /**
     * Returns null through createListView when the session adapter has no rows.
     */
    public View getScheduleListView(final EasyCursor sessionCursor) {
        ListAdapter adapter = AdapterManager.getSessionListAdapter(getActivity(),
                getConfig(), sessionCursor,
                true);

        return createListView(adapter, "SessionsList");
    }

    /**
     * Plain centred text that fills its parent in both directions; it is returned on its own and
     * not added to any adapter.
     */
    public View getTextView(CharSequence string) {
        TextView tv = new TextView(getActivity());
        tv.setText(string);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;

    }
}

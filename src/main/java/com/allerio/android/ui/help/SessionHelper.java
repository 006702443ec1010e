/*
 * Gathers static helpers for session screens. Three of them add a labelled section to a
 * MergeAdapter for a cursor of exhibitors, speakers or sub-sessions. Others choose a meeting icon
 * from a cursor's status column and map a track name to a schedule item type. onScheduleItemClick
 * turns a schedule item type and id into a details screen for the matching entity and navigates to
 * it.
 */
package com.allerio.android.ui.help;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.intents.NavigationIntent;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Meeting;

import uk.co.alt236.easycursor.EasyCursor;

public class SessionHelper {
	
	/**
	 * MEETING and ADHOC blocks get meeting icons and open meeting or ad hoc details; OTHER covers
	 * every other track and opens session details.
	 */
	public static enum ScheduleItemType{
		MEETING, ADHOC, OTHER
	}

	public static void addExhibitorListSection(final EasyCursor c,
			final String label,
			final MergeAdapter mergeAdapter,
			final Activity a,
			final AppConfig config){
		// An empty cursor adds nothing, so no header appears without rows. Otherwise the header
		// view goes in before its adapter, so it sits directly above that section's rows.
		if(c.getCount() > 0){
			final ListAdapter adapter = AdapterManager.getExhibitorListAdapter(a, config, c, false);
			mergeAdapter.addView(UIUtils.getListSectionHeader(label, a));
			mergeAdapter.addAdapter(adapter);
		}
	}

	public static void addSpeakerListSection(final EasyCursor c,
			final String label,
			final MergeAdapter mergeAdapter,
			final Activity a,
			final AppConfig config){
		if(c.getCount() > 0){
			final ListAdapter adapter = AdapterManager.getAdapter(a, GenieEntity.SPEAKER, config, c, null);
			mergeAdapter.addView(UIUtils.getListSectionHeader(label, a));
			mergeAdapter.addAdapter(adapter);
		}
	}

	public static void addSubSessionListSection(final EasyCursor c,
			final String label,
			final MergeAdapter mergeAdapter,
			final Activity a,
			final AppConfig config){
		if(c.getCount() > 0){
			final ListAdapter adapter = AdapterManager.getAdapter(a, GenieEntity.SUBSESSION, config, c, null);
			mergeAdapter.addView(UIUtils.getListSectionHeader(label, a));
			mergeAdapter.addAdapter(adapter);
		}
	}

	public static int getMeetingIcon(Context context, EasyCursor cursor) {
		// Starts from the plain meeting icon, which is kept when the status is missing or is
		// neither confirmed nor pending.
		int res = R.drawable.meeting;
		// Reads the status column as a nullable Integer, so a missing value can be told apart from
		// status 0.
		final Integer status = cursor.optIntAsWrapperType("status");
		if(status != null){
			// status 2 or 5: confirmed, 0: pending
			if((status.intValue() == Meeting.MeetingStatus.STATUS_CONFIRMED) || (status.intValue() == Meeting.MeetingStatus.STATUS_AUTO_CONFIRMED)){
				res = R.drawable.meeting_ticked_icon;
			}else if(status.intValue() == Meeting.MeetingStatus.STATUS_PENDING){
				res = R.drawable.meeting_query_icon;
			}
		}else{
			Log.debug("^ getMeetingIcon - Meeting without status - " + cursor.optString("name"));
		}
		return res;
	}

	public static ScheduleItemType getScheduleItemType(final String track){
		ScheduleItemType type;
		// The literals are the receivers of equals, so a null track is accepted and maps to OTHER.
		// For example, "0" and "My Meetings" both give MEETING, and "Keynotes" gives OTHER.
		if("My Meetings".equals(track) || "0".equals(track)){
			type = ScheduleItemType.MEETING;
		}else if("My Ad hoc Meetings".equals(track)){
			type = ScheduleItemType.ADHOC;
		}else{
			type = ScheduleItemType.OTHER;
		}
		return type;
	}

	public static void onScheduleItemClick(final Context context,
	        final ScheduleItemType type,
	        final long id) {

	    NavigationIntent navResult = null;
	    final Bundle b = new Bundle();

	    // Each type opens a different entity's details: MEETING opens a meeting, ADHOC an agenda
	    // item and OTHER a session, all with the same id.
	    switch (type) {
        case MEETING:
            navResult = GenieIntentFactory.getEntityDetailsIntent(context, GenieEntity.MEETING, id, b);
            break;
        case ADHOC:
            // Only ad hoc items carry the TYPE extra in the bundle, which marks the agenda item as
            // ad hoc.
            b.putString("TYPE", "adhoc");
            navResult = GenieIntentFactory.getEntityDetailsIntent(context, GenieEntity.AGENDAITEM, id, b);
            break;
        case OTHER:
            navResult = GenieIntentFactory.getEntityDetailsIntent(context, GenieEntity.SESSION, id, b);
            break;
        }

	    Navigation.navigateTo(context, navResult);
	}
}

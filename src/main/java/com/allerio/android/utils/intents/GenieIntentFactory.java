/*
 * Builds explicit Intents for the app's own screens and wraps each in a NavigationIntent, which
 * Navigation.navigateTo later starts, or skips when its intent is null. getEntityDetailsIntent
 * picks the screen for an entity through getDetailsActivity and adds the id. getWidgetIntent maps
 * a dashboard widget to its screen and sends most list widgets through getEntityListIntent, so the
 * favourites flag and associated widget always use one set of keys. Every method is static and no
 * state is shared; the only outside lookup is the schedule config read by isScheduleDefaultList.
 */
package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.activities.activitystream.activities.ActivityStreamDetailsActivity;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.activities.downloads.DownloadableDetailsActivity;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.mapping.FloorPlanActivity;
import com.allerio.android.activities.messaging.ComposeActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.activities.networking.v2.MeetingDetailsActivity;
import com.allerio.android.activities.newsandsocial.YouTubeListActivity;
import com.allerio.android.activities.notes.NoteEditActivity;
import com.allerio.android.activities.notes.NotesActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Explicit intents to the app's own screens, wrapped in NavigationIntent. A NavigationIntent
 * without an intent means the target has no screen.
 */
public class GenieIntentFactory {

    /** Every details screen reads its id as a long under this key. */
    public static final String EXTRA_ENTITY_ID = "entity_id";

    /** Extras of GenericEntityListActivity; the same keys its GenericEntityListFragment reads. */
    public static final String EXTRA_ENTITY_TYPE = "EXTRA_ENTITY_TYPE";
    /**
     * Holds the favourites flag as a boolean; getEntityListIntent always puts it, so lists built
     * here never rely on a reader's default.
     */
    public static final String EXTRA_IS_FAVOURITE = "query_setting_isfavourite";
    /**
     * Holds a GenieWidget as a Serializable enum extra and is left out when there is no associated
     * widget; MY_EXHIBITORS also puts it directly on the ExhibitorListActivity intent.
     */
    public static final String EXTRA_ASSOCIATED_WIDGET = "associated_non_my_event_widget";

    /** Extras of ComposeActivity. */
    public static final String EXTRA_COMPOSE_TYPE = "compose_type";
    /**
     * The two values of EXTRA_COMPOSE_TYPE: getMeetingComposeIntent puts the first and
     * getMessageComposeIntent the second.
     */
    public static final String COMPOSE_TYPE_MEETING = "meeting";
    public static final String COMPOSE_TYPE_MESSAGE = "message";
    public static final String EXTRA_VISITOR_ID = "visitor_id";
    /**
     * Only meeting compose intents set a meeting id; message intents carry one only if the
     * caller's extras already hold it.
     */
    public static final String EXTRA_MEETING_ID = "meeting_id";

    /** Fragment argument of ActivityStreamDetailsFragment, passed on by its host. */
    public static final String EXTRA_ACTIVITYSTREAM_DETAIL_ID = "DETAIL_ID_EXTRA";

    /**
     * Details screen for the entity. The extras are copied in and the id is put as a long under
     * "entity_id". For NOTE the id is the note's own id, -1 for a new note described by the
     * NOTE_ASSOC_* extras. Entities without a screen give a NavigationIntent whose
     * intent is null.
     */
    public static NavigationIntent getEntityDetailsIntent(final Context context, final GenieEntity entity, final long id, final Bundle extras) {
        // A null entity, or one without a case in getDetailsActivity (QRCODE_CUSTOM, for example),
        // leaves target null, so an empty NavigationIntent is returned before any Intent is built.
        final Class<?> target = getDetailsActivity(entity);
        if (target == null) {
            Log.debug("^ NAVIGATION: no details screen for " + entity + " " + id);
            return new NavigationIntent(null);
        }
        final Intent intent = new Intent(context, target);
        // The caller's extras go in first so that the id put next overrides any "entity_id" they
        // carry; the calls in Navigation pass either an empty Bundle or one holding only the
        // hide-exhibitor flag.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_ENTITY_ID, id);
        // Activity stream posts get the id a second time, under the key their details fragment
        // reads. Long.valueOf keeps the value boxed, so Java picks the Serializable overload of
        // putExtra rather than the long one.
        if (entity == GenieEntity.ACTIVITYSTREAMPOST) {
            intent.putExtra(EXTRA_ACTIVITYSTREAM_DETAIL_ID, Long.valueOf(id));
        }
        return new NavigationIntent(intent);
    }

    /**
     * A switch on a null enum throws NullPointerException, hence the early return. Favourite
     * variants share the screen of the plain entity, so FAV_SPEAKER with id 42 opens
     * SpeakerDetailsActivity exactly as SPEAKER 42 would.
     */
    private static Class<?> getDetailsActivity(final GenieEntity entity) {
        if (entity == null) {
            return null;
        }
        switch (entity) {
        case EXHIBITOR:
        case FAV_EXHIBITOR:
            return ExhibitorDetailsActivity.class;
        case PRODUCT:
        case FAV_PRODUCT:
            return ProductDetailsActivity.class;
        case POI:
        case FAV_POI:
            return PoiDetailsActivity.class;
        case SESSION:
            return SessionDetailsActivity.class;
        case SUBSESSION:
            return SubSessionDetailsActivity.class;
        case MEETING:
        case AGENDAITEM:
            return MeetingDetailsActivity.class;
        case SPEAKER:
        case FAV_SPEAKER:
            return SpeakerDetailsActivity.class;
        case NOTE:
            return NoteEditActivity.class;
        case VISITOR:
        case FAV_VISITOR:
            return VisitorDetailsActivity.class;
        case DOWNLOADABLE:
        case FAV_DOWNLOADABLE:
            return DownloadableDetailsActivity.class;
        case ACTIVITYSTREAMPOST:
            return ActivityStreamDetailsActivity.class;
        default:
            return null;
        }
    }

    /**
     * Meeting request to a visitor. meetingId 0 asks for a new meeting.
     */
    public static NavigationIntent getMeetingComposeIntent(final Context context, final long visitorId, final long meetingId, final Bundle extras) {
        // The caller's extras go in first and the three fixed keys after them, so the bundle
        // cannot change the compose type, visitor or meeting id.
        final Intent intent = new Intent(context, ComposeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_COMPOSE_TYPE, COMPOSE_TYPE_MEETING);
        intent.putExtra(EXTRA_VISITOR_ID, visitorId);
        intent.putExtra(EXTRA_MEETING_ID, meetingId);
        return new NavigationIntent(intent);
    }

    /**
     * Builds the same ComposeActivity intent as getMeetingComposeIntent but with the "message"
     * compose type and no meeting id; the caller's extras are still copied first and then
     * overridden by the fixed keys.
     */
    public static NavigationIntent getMessageComposeIntent(final Context context, final long visitorId, final Bundle extras) {
        final Intent intent = new Intent(context, ComposeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_COMPOSE_TYPE, COMPOSE_TYPE_MESSAGE);
        intent.putExtra(EXTRA_VISITOR_ID, visitorId);
        return new NavigationIntent(intent);
    }

    /**
     * Host screen of one GenericEntityListFragment list. associatedWidget (may be null) is the
     * non-"my" widget that a favourites list's "try now" button opens.
     */
    public static NavigationIntent getEntityListIntent(final Context context, final GenieEntity entity, final boolean favourites, final GenieWidget associatedWidget) {
        // Takes no caller extras: the entity type and favourites flag are always set, and the enum
        // values go in as Serializable extras.
        final Intent intent = new Intent(context, GenericEntityListActivity.class);
        intent.putExtra(EXTRA_ENTITY_TYPE, entity);
        intent.putExtra(EXTRA_IS_FAVOURITE, favourites);
        if (associatedWidget != null) {
            intent.putExtra(EXTRA_ASSOCIATED_WIDGET, associatedWidget);
        }
        return new NavigationIntent(intent);
    }

    /**
     * The screen a dashboard widget opens, for building GenieMobileModule. Widgets without a
     * screen give a NavigationIntent whose intent is null.
     */
    public static NavigationIntent getWidgetIntent(final Context context, final GenieWidget widget) {
        // A null widget returns here because the switch below would throw on it.
        if (widget == null) {
            return new NavigationIntent(null);
        }
        // Cases that break leave intent set here, or null for the default case; cases that return
        // skip the final wrap and delegate to getEntityListIntent.
        Intent intent = null;
        switch (widget) {
        case SCHEDULE:
            intent = new Intent(context, CalendarTabsActivity.class);
            // SCHEDULE shows all sessions, and its list or calendar mode follows the schedule
            // config.
            intent.putExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, false);
            intent.putExtra(CalendarTabsActivity.DISPLAY_MODE_EXTRA, isScheduleDefaultList(context)
                    ? CalendarTabsActivity.DISPLAY_MODE_LIST : CalendarTabsActivity.DISPLAY_MODE_CALENDAR);
            break;
        case MY_AGENDA:
            intent = new Intent(context, CalendarTabsActivity.class);
            // MY_AGENDA sets only the favourite filter and puts no display-mode extra.
            intent.putExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, true);
            break;
        case EXHIBITORS:
            intent = new Intent(context, ExhibitorTabsActivity.class);
            break;
        case MY_EXHIBITORS:
            intent = new Intent(context, ExhibitorListActivity.class);
            intent.putExtra(ExhibitorListActivity.FILTER_FAVORITE_EXTRA, true);
            // Uses the same associated-widget key as the generic lists and points the favourites
            // screen at the full exhibitor widget.
            intent.putExtra(EXTRA_ASSOCIATED_WIDGET, GenieWidget.EXHIBITORS);
            break;
        case PRODUCTS:
            // Each favourites widget pairs with its non-"my" widget. For example, MY_PRODUCTS
            // gives a PRODUCT list with favourites true and PRODUCTS as the associated widget.
            // MY_DOWNLOADS and MY_QRCODES pass none, and MY_QRCODES lists QRCODE_CUSTOM rows with
            // favourites false.
            return getEntityListIntent(context, GenieEntity.PRODUCT, false, null);
        case MY_PRODUCTS:
            return getEntityListIntent(context, GenieEntity.PRODUCT, true, GenieWidget.PRODUCTS);
        case SPEAKERS:
            return getEntityListIntent(context, GenieEntity.SPEAKER, false, null);
        case MY_SPEAKERS:
            return getEntityListIntent(context, GenieEntity.SPEAKER, true, GenieWidget.SPEAKERS);
        case POI:
            return getEntityListIntent(context, GenieEntity.POI, false, null);
        case MY_POI:
            return getEntityListIntent(context, GenieEntity.POI, true, GenieWidget.POI);
        case MY_VISITORS:
            // The favourite visitors list points its associated widget at FIND_PEOPLE.
            return getEntityListIntent(context, GenieEntity.VISITOR, true, GenieWidget.FIND_PEOPLE);
        case MY_DOWNLOADS:
            return getEntityListIntent(context, GenieEntity.DOWNLOADABLE, true, null);
        case MY_QRCODES:
            return getEntityListIntent(context, GenieEntity.QRCODE_CUSTOM, false, null);
        case MY_NOTES:
            intent = new Intent(context, NotesActivity.class);
            break;
        case MY_EVENT:
            intent = new Intent(context, EmailMyEventActivity.class);
            break;
        case ACTIVITYSTREAM:
            intent = new Intent(context, ActivitystreamActivity.class);
            break;
        case YOUTUBE:
            intent = new Intent(context, YouTubeListActivity.class);
            break;
        case MAPPING:
            intent = new Intent(context, FloorPlanActivity.class);
            break;
        // Unlisted widgets leave intent null, so the caller gets an empty NavigationIntent and
        // navigateTo does nothing.
        default:
            Log.debug("^ NAVIGATION: no screen for widget " + widget);
            break;
        }
        return new NavigationIntent(intent);
    }

    private static boolean isScheduleDefaultList(final Context context) {
        // When no config is loaded this returns false, which selects calendar mode in
        // getWidgetIntent.
        final AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
        return config != null && config.getWidgets().getScheduleCfg().defaultToList();
    }
}

/*
 * Builds list adapters for the app's entity lists by choosing, for each entity type, a row layout,
 * a pairing of cursor columns to view ids, and a feature config. The cursor-based getAdapter
 * dispatches on the entity to one private factory per type. Each factory asks getLayoutForEntity
 * for the row layout and passes the adapter two parallel arrays, where the column at index i is
 * bound to the view id at index i. Other public factories cover lists outside that dispatch:
 * sessions, messages, wrapped entities and visitor JSON. Only static methods are declared, so no
 * state is kept between calls.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListAdapter;

import com.allerio.android.R;
import com.allerio.android.container.GenericEntityWrapper;
import com.ixnelio.android.db.QuerySettings;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.List;

import org.json.JSONArray;

import uk.co.alt236.easycursor.EasyCursor;

public class AdapterManager implements QuerySettings {
	/**
	 * Wraps a mixed list of entities, and the adapter picks a row layout per item type. The
	 * namespace is read from the same config that is passed in.
	 */
	public static ListAdapter getAdapter(final Context context, final AppConfig config, final List<GenericEntityWrapper> list) {
		return new EntityWrapperAdapter(context, list, config, config.getNamespace());
	}

	/**
	 * Returns a cursor adapter for the given entity type. Any type without a case here throws
	 * IllegalStateException; SESSION and MESSAGE, for example, have their own factories instead.
	 */
	public static SimpleCursorAdapter getAdapter(final Context context, final GenieEntity entity, final AppConfig config, final EasyCursor cursor, Bundle settings) {
		final SimpleCursorAdapter r;

		// A null bundle is replaced by an empty one so the lookup below needs no null check. A
		// missing key then reads as false.
		if(settings == null){
			settings = new Bundle();
		}

		switch (entity) {

		case EXHIBITOR:
			// False selects the "multilocations" column and true selects the "locations" column.
			boolean useFullLocationString = settings.getBoolean("query_setting_use_expanded_locations");
			r = getExhibitorListAdapter(context, config, cursor, useFullLocationString);
			break;

		case PRODUCT:
			r = getProductsListAdapter(context, config, cursor);
			break;

		// Favourite downloadables share the plain downloadable layout and bindings.
		case FAV_DOWNLOADABLE:
		case DOWNLOADABLE:
			r = getDownloadableListAdapter(context, config, cursor);
			break;

		case NOTE:
			r = getNotesListAdapter(context, config, cursor);
			break;

		case POI:
			r = getPoiListAdapter(context, config, cursor);
			break;

		case QRCODE_CUSTOM:
			r = getQrCodeListAdapter(context, config, cursor);
			break;

		case SUBSESSION:
			r = getSubsessionListAdapter(context, config, cursor);
			break;

		case SPEAKER:
			r = getSpeakerListAdapter(context, config, cursor);
			break;

		case VISITOR:
			r = getVisitorListAdapter(context, config, cursor);
			break;

		default:
			throw new IllegalStateException("AdapterManager - No adapter for entity: " + entity);
		}

		return r;
	}

	/**
	 * Downloadables bind the file type to the type view and the thumbnail URL to the photo view,
	 * and are indexed by "name".
	 */
	private static DownloadableAdapter getDownloadableListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new DownloadableAdapter(context, getLayoutForEntity(GenieEntity.DOWNLOADABLE),
				cursor, new String[] { "name", "fileType",
				"thumbnailUrl", "fullDescription" },
				new int[] { R.id.name, R.id.type, R.id.photo, R.id.description}, "name",
				config.getFeatureConfig().getDownloadFeatures(), config.getNamespace());
	}

	/**
	 * Picks the column for the location view, then builds the from/to pairs. When the exhibitor
	 * widget shows the type, "exhibitorType" is bound to the type view and "colour" to the colour
	 * indicator, giving six pairs instead of four.
	 */
	public static SimpleCursorAdapter getExhibitorListAdapter(final Context context, final AppConfig config, final EasyCursor cursor, boolean useFullLocationString) {
		final String locationField;

		if(useFullLocationString){
			locationField = "locations";
		}else{
			locationField = "multilocations";
		}

		final String [] from;
		final int [] to;

		// Both arrays must keep the same length and order, because each column is bound to the
		// view id at the same index.
		if (config.getWidgets().getExhibitors().showType()) {
			from = new String[] { "name", locationField, "exhibitorType", 
					"colour", "fullDescription", "logoUrl"};
			to = new int[] { R.id.name, R.id.location, R.id.type, R.id.color_indicator, R.id.description, R.id.photo};
		} else {
			from = new String[] { "name", locationField,
					"fullDescription", "logoUrl"};
			to = new int[] { R.id.name, R.id.location, R.id.description, R.id.photo};
		}
		return new ExhibitorAdapter(context, getLayoutForEntity(GenieEntity.EXHIBITOR), cursor,
				from, to, "name", config.getFeatureConfig().getExhibitorsFeatures(), config.getNamespace());
	}

	/**
	 * Maps each entity type to its list row layout. Any type without a case yields 0, which is not
	 * a layout resource, so such a type must not reach an inflater.
	 */
	public static int getLayoutForEntity(final GenieEntity entity) {
		final int layout;

		switch(entity) {
		case APP:
			layout = R.layout.list_item_proofer_app;
			break;

		case APPREF:
			layout = R.layout.list_item_entity_app;
			break;

		case ARTICLE:
			layout = R.layout.list_item_article;
			break;

		case DOWNLOADABLE:
			layout = R.layout.list_item_entity_downloadable;
			break;

		case POI:
			layout = R.layout.list_item_entity_poi;
			break;

		case EXHIBITOR:
			layout = R.layout.list_item_entity_exhibitor;
			break;

		case GAME:
			layout = R.layout.list_item_entity_game;
			break;

		case MAPFACILITY:
			layout = R.layout.list_item_entity_mapfacility;
			break;

		case MAPZONE:
			layout = R.layout.list_item_entity_mapzone;
			break;

		case MESSAGE:
			layout = R.layout.list_item_message;
			break;

		case NOTE:
			layout = R.layout.list_item_entity_note;
			break;

		case PRODUCT:
			layout = R.layout.list_item_entity_product;
			break;

		case QRCODE_CUSTOM:
			layout = R.layout.list_item_entity_qrcode;
			break;

		case SPEAKER:
			layout = R.layout.list_item_entity_speaker;
			break;

		case SESSION:
			layout = R.layout.list_item_session;
			break;

		case SUBSESSION:
			layout = R.layout.list_item_subsession;
			break;

		case TROPHY:
			layout = R.layout.list_item_entity_trophy;
			break;

		case VISITOR:
			layout = R.layout.list_item_entity_visitor;
			break;

		default:
			layout = 0;
			break;
		}

		return layout;
	}

	/**
	 * The second column depends on the filter: filterType 2 shows "recipient" and any other value
	 * shows "author", and both land in the author view. This adapter takes no index column and no
	 * feature config.
	 */
	public static SimpleCursorAdapter getMessagesAdapter(final Context context, final AppConfig config, final EasyCursor cursor, final int filterType) {
		return new MessageAdapter(context, getLayoutForEntity(GenieEntity.MESSAGE), cursor,
				new String[] {
					"subject",
					(filterType == 2) ? "recipient" : "author",
							"timestamp", "type" },
							new int[] { R.id.message_subject, R.id.message_author, R.id.message_timestamp, R.id.icon });
	}

	/**
	 * Notes receive the whole config rather than a single feature config.
	 */
	private static SimpleCursorAdapter getNotesListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new NotesAdapter(context, 
				getLayoutForEntity(GenieEntity.NOTE), 
				cursor, 
				new String[] { "name", "image", "fullDescription"},
				new int[] { R.id.name, R.id.photo, R.id.description },
				"name",
				config);
	}

	private static SimpleCursorAdapter getPoiListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new PoiAdapter(context, getLayoutForEntity(GenieEntity.POI), cursor,
				new String[] { "name", "thumbUrl", "fullDescription"},
				new int[] { R.id.name, R.id.photo, R.id.description }, "name",
				config.getFeatureConfig().getPoiFeatures(), config.getNamespace());
	}

	/**
	 * Products show the exhibitor name in the location view.
	 */
	private static SimpleCursorAdapter getProductsListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new EntityImageIndexedCursorAdapter(context, 
				getLayoutForEntity(GenieEntity.PRODUCT), 
				cursor, 
				new String[] { "name", "exhibitorName",
				"mainImageUrl", "fullDescription"},
				new int[] { R.id.name, R.id.location, R.id.photo, R.id.description },
				"name", config.getFeatureConfig().getProductFeatures(), config.getNamespace());
	}

	private static SimpleCursorAdapter getQrCodeListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new QrCodeAdapter(context, getLayoutForEntity(GenieEntity.QRCODE_CUSTOM), cursor,
				new String[] { "name", "image", "fullDescription"}, new int[] { R.id.name, R.id.photo, R.id.description }, "name", config);
	}

	/**
	 * "runningTime_from" appears twice so the same start time feeds both the start view and the
	 * day view. showFavourites decides whether the favourite indicator can appear.
	 */
	public static ListAdapter getSessionListAdapter(final Context context, final AppConfig config, final EasyCursor cursor, final boolean showFavourites) {
		return new ScheduleCursorAdapter(context,
				getLayoutForEntity(GenieEntity.SESSION),
				cursor,
				new String[] { "name", "runningTime_from", "runningTime_to", 
				"runningTime_from", "colour", "location" },
				new int[] { R.id.name, R.id.start, R.id.end, R.id.day, R.id.color_indicator, R.id.location},
				showFavourites);
	}

	/**
	 * Shows "fullTitleNames" in the name view but indexes rows by "lastNames", so the A–Z index
	 * follows surnames rather than the displayed text.
	 */
	private static SimpleCursorAdapter getSpeakerListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new EntityImageIndexedCursorAdapter(context, 
				getLayoutForEntity(GenieEntity.SPEAKER), 
				cursor, 
				new String[] { "fullTitleNames", "companyName", 
				"mugShotUrl", "fullDescription"},
				new int[] { R.id.name, R.id.location, R.id.photo, R.id.description  },
				"lastNames", config.getFeatureConfig().getSpeakerFeatures(), config.getNamespace());
	}

	private static SimpleCursorAdapter getSubsessionListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new SubsessionCursorAdapter(context, 
				getLayoutForEntity(GenieEntity.SUBSESSION),
				cursor, 
				new String[] { "name", "runningTime_from", "runningTime_to",
				"fullDescription"},
				new int[] { R.id.name, R.id.start, R.id.end, R.id.enabled });
	}

	/**
	 * Uses the same column layout as speakers, but takes the networking feature config.
	 */
	private static SimpleCursorAdapter getVisitorListAdapter(final Context context, final AppConfig config, final EasyCursor cursor) {
		return new VisitorCursorAdapter(context, 
				getLayoutForEntity(GenieEntity.VISITOR), 
				cursor, 
				new String[] { "fullTitleNames", "companyName", 
				"mugShotUrl", "fullDescription"},
				new int[] { R.id.name, R.id.location, R.id.photo, R.id.description  },
				"lastNames", config.getFeatureConfig().getNetworkingFeatures(), config.getNamespace());
	}

	/**
	 * Overload for visitor data held as a JSON array instead of a cursor.
	 */
	public static ListAdapter getVisitorListAdapter(final Context context, final AppConfig config, final JSONArray data) {
		return new VisitorArrayAdapter(context, data, config, config.getNamespace());
	}
}

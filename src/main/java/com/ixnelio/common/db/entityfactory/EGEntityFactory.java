/*
 * Turns either a GenieEntity constant or a JSON document into a new EGEntity subclass instance.
 * The JSON route reads the document's "_id", takes the type from one of its slash-separated
 * segments and then goes through the constant route. That route builds the matching model object
 * and hands it the JSON through fromJSON. Unresolvable input such as a null argument, a missing or
 * too short "_id" or an unmapped constant yields null, so callers must check the result.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.db.model.Activitystreampost;
import com.ixnelio.common.db.model.AdBanner;
import com.ixnelio.common.db.model.AdCampaign;
import com.ixnelio.common.db.model.AgendaItem;
import com.ixnelio.common.db.model.App;
import com.ixnelio.common.db.model.AppRef;
import com.ixnelio.common.db.model.Article;
import com.ixnelio.common.db.model.ArticleGroup;
import com.ixnelio.common.db.model.DataVersion;
import com.ixnelio.common.db.model.Downloadable;
import com.ixnelio.common.db.model.EventDay;
import com.ixnelio.common.db.model.Exhibitor;
import com.ixnelio.common.db.model.ExhibitorType;
import com.ixnelio.common.db.model.FavouriteDownloadable;
import com.ixnelio.common.db.model.FavouriteExhibitor;
import com.ixnelio.common.db.model.FavouritePoi;
import com.ixnelio.common.db.model.FavouriteProduct;
import com.ixnelio.common.db.model.FavouriteSpeaker;
import com.ixnelio.common.db.model.FavouriteVisitor;
import com.ixnelio.common.db.model.Game;
import com.ixnelio.common.db.model.Hotspots;
import com.ixnelio.common.db.model.InAppAction;
import com.ixnelio.common.db.model.InfoPage;
import com.ixnelio.common.db.model.Location;
import com.ixnelio.common.db.model.Map;
import com.ixnelio.common.db.model.MapFacility;
import com.ixnelio.common.db.model.MapZone;
import com.ixnelio.common.db.model.Meeting;
import com.ixnelio.common.db.model.Message;
import com.ixnelio.common.db.model.Note;
import com.ixnelio.common.db.model.PermissionGroup;
import com.ixnelio.common.db.model.PlayerGame;
import com.ixnelio.common.db.model.Poi;
import com.ixnelio.common.db.model.Product;
import com.ixnelio.common.db.model.QrCodeCustom;
import com.ixnelio.common.db.model.Session;
import com.ixnelio.common.db.model.SessionCategory;
import com.ixnelio.common.db.model.Speaker;
import com.ixnelio.common.db.model.Subsession;
import com.ixnelio.common.db.model.Tag;
import com.ixnelio.common.db.model.TagsV2;
import com.ixnelio.common.db.model.Track;
import com.ixnelio.common.db.model.Trophy;
import com.ixnelio.common.db.model.Visitor;
import com.ixnelio.common.db.model.VisitorGroup;
import com.ixnelio.common.platform.json.IJsonObject;

/**
 * Creates the EGEntity matching a GenieEntity type or a JSON document.
 */
public final class EGEntityFactory {
	
	/**
	 * Text returned by toString for a null array, the same text string concatenation prints for a
	 * null reference.
	 */
	private static final String NULL = "null";

	public static EGEntity createInstance(GenieEntity pName) {
		// Gives an entity with no JSON attached, because the two-argument overload calls fromJSON
		// only when the document is non-null.
		return createInstance(pName, null);
	}
	
	public static EGEntity createInstance(GenieEntity pName, IJsonObject pJSON) {
		EGEntity result;
		if (pName == null) {
			result = null;
		} else {
			switch (pName) {
			case ACTIVITYSTREAMPOST: result = new Activitystreampost(); break;
			case ADBANNER: result = new AdBanner(); break;
			case ADCAMPAIGN: result = new AdCampaign(); break;
			case AGENDAITEM: result = new AgendaItem(); break;
			case APP: result = new App(); break;
			case APPREF: result = new AppRef(); break;
			case ARTICLE: result = new Article(); break;
			case ARTICLE_GROUP: result = new ArticleGroup(); break;
			case DATAVERSION: result = new DataVersion(); break;
			case DOWNLOADABLE: result = new Downloadable(); break;
			case EVENTDAY: result = new EventDay(); break;
			case EXHIBITOR: result = new Exhibitor(); break;
			case EXHIBITOR_TYPE: result = new ExhibitorType(); break;
			case FAV_DOWNLOADABLE: result = new FavouriteDownloadable(); break;
			case FAV_EXHIBITOR: result = new FavouriteExhibitor(); break;
			case FAV_POI: result = new FavouritePoi(); break;
			case FAV_PRODUCT: result = new FavouriteProduct(); break;
			case FAV_SPEAKER: result = new FavouriteSpeaker(); break;
			case FAV_VISITOR: result = new FavouriteVisitor(); break;
			case GAME: result = new Game(); break;
			case INFOPAGE: result = new InfoPage(); break;
			case LOCATION: result = new Location(); break;
			case MAP: result = new Map(); break;
			case MEETING: result = new Meeting(); break;
			case MESSAGE: result = new Message(); break;
			case NOTE: result = new Note(); break;
			case PERMISSIONGROUP: result = new PermissionGroup(); break;
			case POI: result = new Poi(); break;
			case PLAYERGAME: result = new PlayerGame(); break;
			case PRODUCT: result = new Product(); break;
			case QRCODE_CUSTOM: result = new QrCodeCustom(); break;
			case SESSION: result = new Session(); break;
			case SESSION_CATEGORY: result = new SessionCategory(); break;
			case SPEAKER: result = new Speaker(); break;
			case SUBSESSION: result = new Subsession(); break;
			case TAG: result = new Tag(); break;
			case TAGSV2: result = new TagsV2(); break;
			case TRACK: result = new Track(); break;
			case TROPHY: result = new Trophy(); break;
			case VISITOR: result = new Visitor(); break;
			case VISITORGROUP: result = new VisitorGroup(); break;
			case MAPFACILITY:  result = new MapFacility(); break;
			case MAPZONE:  result = new MapZone(); break;
			case INAPPACTION: result = new InAppAction(); break;
			case HOTSPOTS: result = new Hotspots(); break;
			// The default branch covers any GenieEntity constant not listed above, so a constant
			// without a case here makes this method return null for it.
			default: result = null; break;
			}
		}
		if (result != null && pJSON != null) {
			// fromJSON(IJsonObject) stores the document by reference, so later changes to pJSON
			// are seen by the entity and by what it writes to the database.
			result.fromJSON(pJSON);
		}
		return result;
	}
	
	/**
	 * Derives the type from the document itself, so the JSON must carry an "_id" path.
	 */
	public static EGEntity createInstance(IJsonObject pJSON) {
		EGEntity result;
		if (pJSON == null) {
			result = null;
		} else {
			String _id = pJSON.optString("_id");
			if (_id != null) {
				// String.split keeps leading empty segments but drops trailing ones: "/a/b/c/d"
				// gives five elements with array[3] = "c", while "a/b/c/d/" gives only four and is
				// rejected.
				String[] array = _id.split("/");
				// The _id needs at least five path segments; the fourth names the entity type
				if (array == null || array.length < 5) {
					result = null;
				} else {
					// If fromString gives null for an unknown segment, the two-argument overload
					// turns that into a null result.
					GenieEntity entity = GenieEntity.fromString(array[3]);
					result = createInstance(entity, pJSON);
				}
			} else result = null;
		}
		return result;
	}
	
	/**
	 * Formats an array of types for logging: null gives "null", an empty array gives
	 * "GenieEntity[]", and two constants give "GenieEntity[x,y]", where x and y are each
	 * constant's toString.
	 */
	public static String toString(GenieEntity[] pTypez) {
		String s;
		if (pTypez == null) {
			s = NULL;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("GenieEntity[");
			boolean firstRun = true;
			for (GenieEntity item : pTypez) {
				// The comma goes before every item except the first, so no separator trails; a
				// null element is appended as "null".
				if (!firstRun) sb.append(',');
				sb.append(item);
				firstRun = false;
			}
			sb.append(']');
			s = sb.toString().trim();
		}
		return s;
	}
}

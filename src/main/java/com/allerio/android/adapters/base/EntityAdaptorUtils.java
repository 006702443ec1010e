package com.allerio.android.adapters.base;

import android.view.View;
import android.widget.ImageView;

import com.allerio.android.R;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Static helpers shared by the entity list adapters and wrappers. The flag getters read their
 * columns leniently, because many cursors lack a given column.
 */
public final class EntityAdaptorUtils {

	private EntityAdaptorUtils() {
	}

	public static String joinIdAndName(final long id, final String name) {
		return id + " " + name;
	}

	/**
	 * With the flag set the id is put in brackets, so a null name still gives a readable caption.
	 */
	public static String joinIdAndName(final long id, final String name, final boolean bracketId) {
		final String safeName = (name == null) ? "" : name;
		if (bracketId) {
			return "[" + id + "] " + safeName;
		} else {
			return joinIdAndName(id, safeName);
		}
	}

	public static boolean isFeatured(final EasyCursor c) {
		return c.optBoolean("featured");
	}

	public static boolean isFavourite(final EasyCursor c) {
		return c.optBoolean("isFavourite");
	}

	public static boolean hasNote(final EasyCursor c) {
		return c.optBoolean("hasNote");
	}

	/**
	 * Picks the image column that the list bindings use for each entity. Sessions and subsessions
	 * have no image.
	 */
	public static String getImageUrl(final GenieEntity entity, final EasyCursor c) {
		final String column;

		switch (entity) {
		case EXHIBITOR:
		case MAPFACILITY:
		case MAPZONE:
			column = "logoUrl";
			break;
		case PRODUCT:
			column = "mainImageUrl";
			break;
		case SPEAKER:
		case VISITOR:
			column = "mugShotUrl";
			break;
		case DOWNLOADABLE:
			column = "thumbnailUrl";
			break;
		case POI:
			column = "thumbUrl";
			break;
		case NOTE:
		case QRCODE_CUSTOM:
			column = "image";
			break;
		default:
			column = null;
			break;
		}

		return (column == null) ? null : c.optString(column);
	}

	public static String getName(final GenieEntity entity, final EasyCursor c) {
		if (entity == GenieEntity.SPEAKER || entity == GenieEntity.VISITOR) {
			return c.optString("fullTitleNames");
		} else {
			return c.optString("name");
		}
	}

	/**
	 * Featured rows get the featured background; others the plain row background, so a recycled
	 * row does not keep the highlight.
	 */
	public static void setFeatured(final View row, final boolean featured) {
		if (row != null) {
			if (featured) {
				row.setBackgroundResource(R.color.adapters_featured_row);
			} else {
				row.setBackgroundResource(R.drawable.list_item_background_selector);
			}
		}
	}

	/**
	 * A favourite shows favDrawableRes, a row with only a note shows the note icon, and any other
	 * row hides the star. A null star (absent from the layout) is ignored.
	 */
	public static void setFavourite(final View star, final boolean isFav, final boolean hasNote, final int favDrawableRes) {
		if (star == null) {
			return;
		}

		if (isFav || hasNote) {
			star.setVisibility(View.VISIBLE);
			if (star instanceof ImageView) {
				((ImageView) star).setImageResource(isFav ? favDrawableRes : android.R.drawable.ic_menu_edit);
			}
		} else {
			star.setVisibility(View.GONE);
		}
	}
}

/*
 * Turns one row of an EasyCursor into an immutable, parcelable snapshot of an entity for display
 * in a list. The entity type is either passed in or read from the "_entityType" column, and it
 * decides which columns fill the two middle row values. The list modifier is never written to the
 * parcel: both constructors look it up from the data store's feature config for the entity type,
 * and the parcel path uses the application context to do so. generateDetailsIntent maps the type
 * to a details activity and passes the id as "entity_id".
 */
package com.allerio.android.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.activities.base.ActivityFields;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.downloads.DownloadableDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.ixnelio.android.db.config.features.GmListModifier;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

public final class GenericEntityWrapper implements Parcelable, ActivityFields{

	/**
	 * Parcelable requires this creator. createFromParcel hands off to the private Parcel
	 * constructor, which must read the fields in the exact order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<GenericEntityWrapper> CREATOR = new Parcelable.Creator<GenericEntityWrapper>() {
		@Override
		public GenericEntityWrapper createFromParcel(final Parcel source) {
			return new GenericEntityWrapper(source);
		}

		@Override
		public GenericEntityWrapper[] newArray(final int size) {
			return new GenericEntityWrapper[size];
		}
	};


	/**
	 * The column that the two-argument constructor reads to work out the entity type by itself.
	 */
	private static final String ENTITY_TYPE_COLUMN = "_entityType";
	private final GenieEntity mEntityType;
	private final GmListModifier mListModifier;
	private final String mColor;
	private final String mFullDescription;
	private final String mImageUrl;
	private final String mMiddleLeft;
	private final String mMiddleRight;
	private final String mName;
	private final String mLocation;
	private final boolean mHasNote;
	private final boolean mIsFavourite;
	private final boolean mIsFeatured;
	private final long mId;


	/**
	 * Only use this with cursors that contain the "_entityType" column. Its string value is turned
	 * into a GenieEntity before the full constructor runs.
	 */
	public GenericEntityWrapper(final Context context, final EasyCursor cursor) {
		this(context, GenieEntity.fromString(cursor.getString(ENTITY_TYPE_COLUMN)), cursor);
	}

	public GenericEntityWrapper(final Context context, final GenieEntity entity, final EasyCursor cursor) {
		super();
		mEntityType = entity;
		// The id is read with the strict getLong. The other plain columns use optString, which is
		// also how the calc helpers treat a column that may be absent.
		mId = cursor.getLong("id");
		mColor = cursor.optString("colour");
		mFullDescription = cursor.optString("fullDescription");
		mHasNote = EntityAdaptorUtils.hasNote(cursor);
		mImageUrl = EntityAdaptorUtils.getImageUrl(mEntityType, cursor);
		mIsFavourite = EntityAdaptorUtils.isFavourite(cursor);
		mIsFeatured = EntityAdaptorUtils.isFeatured(cursor);
		mMiddleLeft = calcMiddleLeftValue(entity, cursor);
		mMiddleRight = calcMiddleRightValue(entity, cursor);
		mLocation = calcLocation(entity, cursor);
		// Only the name is forced to be non-null. The description, colour, image URL, middle
		// values and location can stay null.
		mName = safeText(EntityAdaptorUtils.getName(mEntityType, cursor));

		// This lookup runs for every wrapper built, so the data store config must be loadable for
		// the given context.
		mListModifier = GenieActivityStaticMethods.getDataStore(context)
		.getConfig(context, false).getFeatureConfig().getListModifierForEntity(mEntityType);
	}

	public GenieEntity getEntityType() {
		return mEntityType;
	}

	public String getFullDescription() {
		return mFullDescription;
	}

	public long getId() {
		return mId;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getIndicatorColor() {
		return mColor;
	}

	public GmListModifier getListModifier() {
		return mListModifier;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getMiddleLeftRowValue() {
		return mMiddleLeft;
	}

	public String getMiddleRightRowValue() {
		return mMiddleRight;
	}

	public String getName() {
		return mName;
	}

	public boolean hasNote() {
		return mHasNote;
	}

	public boolean isFavourite() {
		return mIsFavourite;
	}

	public boolean isFeatured() {
		return mIsFeatured;
	}

	@Override
	public String toString() {
		return "GenericEntityWrapper [mEntityType=" + mEntityType
				+ ", mListModifier=" + mListModifier + ", mColor=" + mColor
				+ ", mFullDescription=" + mFullDescription + ", mImageUrl="
				+ mImageUrl + ", mMiddleLeft=" + mMiddleLeft + ", mMiddleRight=" + mMiddleRight + ", mName=" + mName
				+ ", mLocation=" + mLocation + ", mHasNote=" + mHasNote
				+ ", mIsFavourite=" + mIsFavourite + ", mIsFeatured="
				+ mIsFeatured + ", mId=" + mId + "]";
	}

	/**
	 * Prefers "locations" and falls back to "location" only when the first read gives null. For
	 * example, with "locations" null and "location" set to "Hall 3", the result is "Hall 3".
	 */
	private static String calcLocation(final GenieEntity entity, final EasyCursor cursor) {
		String val = cursor.optString("locations");

		if(val == null){
			val =  cursor.optString("location");
		}

		return val;

	}

	/**
	 * Only exhibitors, downloadables, sessions and subsessions get a left value. Every other type,
	 * and any new enum constant, gives null.
	 */
	private static String calcMiddleLeftValue(final GenieEntity entity, final EasyCursor cursor) {

		String result = null;
		switch( entity ) {
		case EXHIBITOR:
			result = cursor.optString("exhibitorType");
			break;
		case DOWNLOADABLE:
			result = cursor.optString("fileType");
			break;
		// Sessions and subsessions share this case, so both show their start time on the left.
		case SESSION:
		case SUBSESSION:
			result = cursor.optString("runningTime_from");
			break;
		case PRODUCT:
			result = null;
			break;
		case SPEAKER:
			result = null;
			break;
		case VISITOR:
			result = null;
			break;
		case POI:
			result = null;
			break;
		default:
			result = null;
			break;
		}

		return result;
	}



	private static String calcMiddleRightValue(final GenieEntity entity, final EasyCursor cursor) {
		String result = null;
		switch( entity ) {
		case EXHIBITOR:
			// getColumnIndex gives -1 when "locations" is missing. In that case the exhibitor's
			// right value comes from "multilocations".
			if(cursor.getColumnIndex("locations") > 0){
				result = cursor.optString("locations");
			} else {
				result =  cursor.optString("multilocations");
			}
			break;
		case DOWNLOADABLE:
			result = null;
			break;
		case SESSION:
		case SUBSESSION:
			// This pairs with the left value, so a session row shows its start time on the left
			// and its end time on the right.
			result = cursor.optString("runningTime_to");
			break;
		case PRODUCT:
			result = cursor.optString("exhibitorName");
			break;
		case SPEAKER:
			result =cursor.optString("companyName");
			break;
		case VISITOR:
			result = cursor.optString("companyName");
			break;
		case POI:
			result = null;
			break;
		default:
			result = null;
			break;
		}

		return result;
	}

	/**
	 * Maps null to "" and leaves any other string unchanged.
	 */
	private static String safeText(final String text){
		return (text == null) ? "" : text;	
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the contract with the Parcel constructor. The three flags go as one
	 * boolean array, and the enum goes as a Serializable. If you add a field, you must add it at
	 * the same position in both methods.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(mColor);
		dest.writeString(mFullDescription);
		dest.writeString(mImageUrl);
		dest.writeString(mMiddleLeft);
		dest.writeString(mMiddleRight);
		dest.writeString(mName);
		dest.writeString(mLocation);
		dest.writeLong(mId);
		final boolean[] booleanArray = {mHasNote, mIsFavourite, mIsFeatured};
		dest.writeBooleanArray(booleanArray);
		dest.writeSerializable(mEntityType);
	}

	/**
	 * Mirrors writeToParcel one step at a time. The boolean array has length 3 to match the three
	 * flags written.
	 */
	private GenericEntityWrapper(final Parcel in) {
		mColor = in.readString();
		mFullDescription = in.readString();
		mImageUrl = in.readString();
		mMiddleLeft = in.readString();
		mMiddleRight = in.readString();
		mName = in.readString();
		mLocation = in.readString();
		mId = in.readLong();
		final boolean[] booleanArray = new boolean[3];
		in.readBooleanArray(booleanArray);
		mHasNote = booleanArray[0];
		mIsFavourite = booleanArray[1];
		mIsFeatured = booleanArray[2];
		mEntityType = (GenieEntity) in.readSerializable();

		// A Parcel carries no Context, so the list modifier is rebuilt from the application-wide
		// context rather than restored.
		final Context context = AlleRioApplication.getAppContext();
		mListModifier = GenieActivityStaticMethods.getDataStore(context)
				.getConfig(context, false).getFeatureConfig().getListModifierForEntity(mEntityType);
	}

	/**
	 * Creates a Intent to view this entity
	 *
	 * @param caller the Activity the Intent is created from
	 * @return Valid Intent to view this entity, or null if none is available
	 */
	public Intent generateDetailsIntent(final Activity caller){
		// Every matched type puts its id under the same "entity_id" extra. Only the target
		// activity class differs.
		Intent intent = null;
		switch (getEntityType()) {
		case EXHIBITOR:
			intent = new Intent(caller,ExhibitorDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case DOWNLOADABLE:
			intent = new Intent(caller,DownloadableDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case SESSION:
			intent = new Intent(caller,SessionDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case SUBSESSION:
			intent = new Intent(caller,SubSessionDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case PRODUCT:
			intent = new Intent(caller,ProductDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case SPEAKER:
			intent = new Intent(caller,SpeakerDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case VISITOR:
			intent = new Intent(caller,VisitorDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;

		case POI:
			intent = new Intent(caller,PoiDetailsActivity.class);
			intent.putExtra("entity_id",getId());
			break;
		// If a type has no details screen, the intent stays null. Callers must check for null
		// before starting it.
		default:
			break;
		}

		return intent;
	}
}

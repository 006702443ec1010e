/*
 * Wraps the JSON of one activity stream post and exposes it as typed lists and values. Each
 * associated-id getter reads one JSON array on its first call and caches the result in a field, so
 * later calls return the same list object. getAssociatedEntity routes an entity type to the right
 * getter, and getAllPhotosSize and getViewType add those lists to the photo links. getAuthorId
 * pulls the visitor id out of the embedded author, and the static getDateDifference turns a
 * timestamp string into a short relative label.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.platform.json.IJsonArray;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Data class for the activity stream post
 *
 */
public class Activitystreampost extends EGEntity {
    /**
     * Pattern for String.format with three %s slots filled in order; the second and third land in
     * the appid and entityId parameters.
     */
    public static final String SHARE_LINK = "%s/genieintents;appid=%s;action=view;entitynamespace=activitystreamposts;entityId=%s";
    public static final String SHARE_DEEPLINK = "";
    public static final String ENTITY_NAME = "activitystreamposts";
    /**
     * The eight entity kinds whose id lists are added to the photo counts; each has a matching
     * case in getAssociatedEntity, so none of them yields null there.
     */
    public static final GenieEntity[] ASSOCIATED_ENTITIES = {GenieEntity.EXHIBITOR, GenieEntity.VISITOR, GenieEntity.PRODUCT, GenieEntity.POI, GenieEntity.DOWNLOADABLE, GenieEntity.SESSION, GenieEntity.SUBSESSION, GenieEntity.SPEAKER};
    /**
     * The common long-id fields come first, then the post's own scalars, then the id arrays whose
     * elements are references resolved by ID, and last the author as an embedded object with the
     * shared author layout.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID, new EGAttribute[]{
            new EGAttribute(ActivitystreampostFields.ABUSE_STATUS, EGAttribute.Type.STRING),
            new EGAttribute(ActivitystreampostFields.LIVE_STATUS, EGAttribute.Type.LONG),
            new EGAttribute(ActivitystreampostFields.MESSAGE, EGAttribute.Type.STRING),
            new EGAttribute(ActivitystreampostFields.NO_COMMENTS, EGAttribute.Type.LONG),
            new EGAttribute(ActivitystreampostFields.TIMESTAMP, EGAttribute.Type.DATE),
            new EGAttribute(ActivitystreampostFields.TITLE, EGAttribute.Type.STRING),
            new EGAttribute(ActivitystreampostFields.TYPE, EGAttribute.Type.STRING),
            new EGAttribute(ActivitystreampostFields.URL, EGAttribute.Type.STRING),
            new EGAttribute(ActivitystreampostFields.IS_FAV, EGAttribute.Type.BOOLEAN),


            new EGAttributeArray(ActivitystreampostFields.IMAGES_URL, new EGAttributeReference(ActivitystreampostFields.IMAGES_URL, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_DOWNLOADABLES, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_DOWNLOADABLES, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_EXHIBITORS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_EXHIBITORS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_POIS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_POIS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_PRODUCTS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_PRODUCTS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_SESSIONS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_SESSIONS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_SUBSESSIONS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_SUBSESSIONS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_VISITORS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_VISITORS, ID)),
            new EGAttributeArray(ActivitystreampostFields.ASSOCIATED_SPEAKERS, new EGAttributeReference(ActivitystreampostFields.ASSOCIATED_SPEAKERS, ID)),
            new EGAttributeArray(ActivitystreampostFields.COMMENTS, new EGAttributeReference(ActivitystreampostFields.COMMENTS, ID)),
            new EGAttributeArray(ActivitystreampostFields.RELATED_TAGS, new EGAttributeReference(ActivitystreampostFields.RELATED_TAGS, ID)),

            new EGAttributeEmbedded(ActivitystreampostFields.AUTHOR, EGEmbeddedObjects.AUTHOR_ATTRS)

    });
    /**
     * Lazy caches for the getters below, where null means not read yet. Once built they are
     * reused, so changes made to the JSON after the first call do not show up in them.
     */
    private ArrayList<String> mPhotos;
    private ArrayList<Long> mExhibitors;
    private ArrayList<Long> mProducts;
    private ArrayList<Long> mDownloadbles;
    private ArrayList<Long> mPois;
    private ArrayList<Long> mSessions;
    private ArrayList<Long> mSubsessions;
    private ArrayList<Long> mVisitors;
    private ArrayList<Long> mSpeakers;
    /**
     * Held only in memory: nothing in this class copies it from or to the isFavourite attribute.
     */
    private boolean isFav = false;
    public Activitystreampost() {
        super(ENTITY_NAME, ATTRS);
    }

    @Override
    public EGEntity createInstance() {
        // Returns a fresh post whose caches are all empty and whose favourite flag is false.
        return new Activitystreampost();
    }

    /**
     * Get all photo size from the activity stream post item
     * This count the post photos and photos from all asscciated
     * entities
     *
     * @return
     */
    public int getAllPhotosSize() {
        // Counts every photo link plus every associated id, with no cap; for 2 photos, 3
        // exhibitors and 1 session the result is 6.
        int size = 0;
        // Adding the local entity photos
        size += getPhotos().size();
        // Adding the all other entity photos
        for (int i = 0; i < ASSOCIATED_ENTITIES.length; i++) {
            // Each call may trigger the first parse of that kind's JSON array.
            ArrayList<Long> itemList = getAssociatedEntity(ASSOCIATED_ENTITIES[i]);
            // Guards against entity kinds that have no case in getAssociatedEntity; all eight
            // listed kinds have one.
            if (itemList != null) {
                size += itemList.size();
            }
        }
        return size;
    }

    /**
     * Return the associated ids from the post by entity type
     *
     * @param type
     * @return
     */
    public ArrayList<Long> getAssociatedEntity(GenieEntity type) {
        // Any GenieEntity value without a case leaves value null, and a null type makes the switch
        // throw NullPointerException before any case is checked.
        ArrayList<Long> value = null;
        switch (type) {
            case EXHIBITOR:
                value = getExhibitorIds();
                break;
            case PRODUCT:
                value = getProductIds();
                break;
            case POI:
                value = getPoiIds();
                break;
            case SESSION:
                value = getSessionIds();
                break;
            case SUBSESSION:
                value = getSubSessionIds();
                break;
            case VISITOR:
                value = getVisitorIds();
                break;
            case SPEAKER:
                value = getSpeakerIds();
                break;
            case DOWNLOADABLE:
                value = getDownloadableIds();
                break;
        }
        return value;
    }

    public ArrayList<Long> getDownloadableIds() {
        // Built on the first call from the associatedDownloadables array, reading each element
        // with optLong. A missing array gives an empty list, not null. The other id getters below
        // follow the same pattern, each with its own key.
        if (mDownloadbles == null) {
            mDownloadbles = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_DOWNLOADABLES);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mDownloadbles.add(jsonArray.optLong(i));
                }
            }
        }
        return mDownloadbles;
    }

    /**
     * Return a list of exhibitor ids associated
     * with the post item.
     *
     * @return
     */
    public ArrayList<Long> getExhibitorIds() {
        // Reads associatedExhibitors once; this is the list getAssociatedEntity returns for
        // EXHIBITOR.
        if (mExhibitors == null) {
            mExhibitors = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_EXHIBITORS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mExhibitors.add(jsonArray.optLong(i));
                }
            }
        }
        return mExhibitors;
    }

    /**
     * Return the author's database id from the post
     * NOTE: This method only support author type of visitor;
     * other types are ignored.
     *
     * @return
     */
    public long getAuthorId() {
        // -1 means no author id. It is returned when the author object or its visitor sub-object
        // is absent, so an author of any other kind also yields -1.
        long value = -1;
        IJsonObject jsonObject = getJson().optJSONObject(ActivitystreampostFields.AUTHOR);
        if (jsonObject != null) {
            // Reads author from the JSON a second time; the visitor key is looked up inside the
            // author object, not at the top level.
            IJsonObject visitorJsonObject = getJson().optJSONObject(ActivitystreampostFields.AUTHOR).optJSONObject(ActivitystreampostFields.VISITOR);
            if (visitorJsonObject != null) {
                value = visitorJsonObject.optLong("id");
            }
        }
        return value;
    }

    public long getId() {
        // Read straight from the JSON on every call rather than cached.
        return getJson().optLong("id");
    }

    /**
     * Return all photo links from the post object
     *
     * @return
     */
    public ArrayList<String> getPhotos() {
        if (mPhotos == null) {
            // Links are read with optString, so this list holds strings, unlike the id getters; it
            // is the first term in both photo counts.
            mPhotos = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.IMAGES_URL);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mPhotos.add(jsonArray.optString(i));
                }
            }
        }
        return mPhotos;
    }

    /**
     * Return a list of poi ids associated
     * with the post item.
     *
     * @return
     */
    public ArrayList<Long> getPoiIds() {
        if (mPois == null) {
            mPois = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_POIS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mPois.add(jsonArray.optLong(i));
                }
            }
        }
        return mPois;
    }

    /**
     * Return a list of product ids associated
     * with the post item.
     *
     * @return
     */
    public ArrayList<Long> getProductIds() {
        if (mProducts == null) {
            mProducts = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_PRODUCTS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mProducts.add(jsonArray.optLong(i));
                }
            }
        }
        return mProducts;
    }

    /**
     * Return a list of session ids associated
     * with the post item.
     *
     * @return
     */
    public ArrayList<Long> getSessionIds() {
        if (mSessions == null) {
            mSessions = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_SESSIONS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mSessions.add(jsonArray.optLong(i));
                }
            }
        }
        return mSessions;
    }

    public ArrayList<Long> getSpeakerIds() {
        if (mSpeakers == null) {
            mSpeakers = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_SPEAKERS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mSpeakers.add(jsonArray.optLong(i));
                }
            }
        }
        return mSpeakers;
    }

    /**
     * Return a list of subsession ids associated
     * with the post item.
     *
     * @return
     */
    public ArrayList<Long> getSubSessionIds() {
        if (mSubsessions == null) {
            mSubsessions = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_SUBSESSIONS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mSubsessions.add(jsonArray.optLong(i));
                }
            }
        }
        return mSubsessions;
    }

    /**
     * This method determines the view-type based on number of image or related entities
     * returned from stream post.
     *
     * @return
     */
    public int getViewType() {
        // The result runs from 0 to 4: the same sum as getAllPhotosSize, clamped at 4.
        int size = 0;
        // Adding the local entity photos
        size += getPhotos().size();
        // Adding the all other entity photos
        for (int i = 0; i < ASSOCIATED_ENTITIES.length && size < 4; i++) {
            ArrayList<Long> itemList = getAssociatedEntity(ASSOCIATED_ENTITIES[i]);
            if (itemList != null) {
                size += itemList.size();
            }
        }
        if (size > 4) {
            size = 4;
        }
        return size;

    }

    public ArrayList<Long> getVisitorIds() {
        if (mVisitors == null) {
            mVisitors = new ArrayList<>();
            IJsonArray jsonArray = getJson().optJSONArray(ActivitystreampostFields.ASSOCIATED_VISITORS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mVisitors.add(jsonArray.optLong(i));
                }
            }
        }
        return mVisitors;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        // Only changes this object's flag; a new instance from createInstance starts at false.
        isFav = fav;
    }

    /**
     * Builds a short age label from the gap between timeStamp and the current time. Under 10 s
     * gives "Now" and under 60 s gives "Just Now". After that come whole minutes "m", hours "h",
     * days "d" and weeks "w", each chosen only once the smaller unit reaches its limit.
     */
    public static String getDateDifference(String timeStamp) {


        String retString = timeStamp;
        // The quoted 'Z' is matched as a literal letter, so both patterns read the time in the
        // JVM's default time zone. The second pattern accepts a space-separated form as a
        // fallback.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        SimpleDateFormat formatterSQL = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault());
        Date then;
        try {
            then = formatter.parse(timeStamp);
        } catch (ParseException e) {
            try {
                then = formatterSQL.parse(timeStamp);
            } catch (ParseException e1) {
                // When neither pattern matches, the failure is logged and the input string is
                // returned unchanged as the label.
                Log.err("^ AS: Could not parse date: " + timeStamp);
                return retString;
            }
        }
        Date now = Calendar.getInstance().getTime();

        // A timestamp in the future gives a negative difference, which falls below 10 seconds and
        // yields "Now".
        long diff = now.getTime() - then.getTime();
        long diffSeconds = diff / 1000;
        if (diffSeconds < 10) {
            retString = "Now";
        } else if (diffSeconds < 60) {
            retString = "Just Now";
        } else {
            // Each step uses integer division, so values truncate. For example, 3,700,000 ms is
            // 3700 s, then 61 min, then 1 h, giving "1 h"; 90,000,000 ms is 25 h and so becomes "1
            // d".
            long diffMinutes = diffSeconds / 60;
            if (diffMinutes < 60) {
                retString = Long.toString(diffMinutes) + " m";
            } else {
                long diffHours = diffMinutes / 60;
                if (diffHours < 24) {
                    retString = Long.toString(diffHours) + " h";
                } else {
                    long diffDays = diffHours / 24;
                    if (diffDays < 7) {
                        retString = Long.toString(diffDays) + " d";
                    } else {
                        long diffWeeeks = diffDays / 7;
                        // Weeks is the largest unit, so 400 days gives "57 w".
                        retString = Long.toString(diffWeeeks) + " w";
                    }
                }
            }
        }
        return retString;
    }


    /**
     * Lowercase names of the external sources a post may come from; getType returns the string
     * given to each constant.
     */
    public enum TYPE {

        FACEBOOK("facebook"), FLICKR("flickr"), LINKEDIN("linkedin"), RSS("rss"), YOUTUBE("youtube"), GOOGLEPLUS("googleplus"), INSTAGRAM("instagram"), TWITTER("twitter");
        private String type;

        TYPE(String value) {
            type = value;
        }

        public String getType() {
            return type;
        }


    }

    /**
     * Key names used both in ATTRS and in the JSON reads above; getAuthorId looks up VISITOR
     * inside the author object.
     */
    public static interface ActivitystreampostFields extends EGFields.EntityFieldsLongKey {
        public static final String ABUSE_STATUS = "abuseStatus";
        public static final String LIVE_STATUS = "liveStatus";
        public static final String MESSAGE = "message";
        public static final String NO_COMMENTS = "noComments";
        public static final String TIMESTAMP = "timestamp";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String IS_FAV = "isFavourite";


        public static final String AUTHOR = "author";
        public static final String COMMENTS = "comments";
        public static final String IMAGES_URL = "imagesUrl";
        public static final String RELATED_TAGS = "relatedTags";

        public static final String ASSOCIATED_DOWNLOADABLES = "associatedDownloadables";
        public static final String ASSOCIATED_EXHIBITORS = "associatedExhibitors";
        public static final String ASSOCIATED_POIS = "associatedPOIs";
        public static final String ASSOCIATED_PRODUCTS = "associatedProducts";
        public static final String ASSOCIATED_SESSIONS = "associatedSessions";
        public static final String ASSOCIATED_SUBSESSIONS = "associatedSubSessions";
        public static final String ASSOCIATED_SPEAKERS = "associatedSpeakers";
        public static final String ASSOCIATED_VISITORS = "associatedVisitors";

        public static final String NAME = "name";
        public static final String VISITOR = "visitor";
        public static final String FIRSTNAMES = "firstNames";
        public static final String LASTNAMES = "lastNames";
        public static final String IMAGESURL_ACTIVITYSTREAMPOSTS_ID = "activitystreamposts_id";
    }
}

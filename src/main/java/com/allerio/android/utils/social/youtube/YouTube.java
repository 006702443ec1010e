/*
 * Fetches a user's video list from the REST server, parses it into VideoEntry objects and caches
 * each parsed list in one shared instance. getVideos builds the request address, which doubles as
 * the cache key, and calls fetch only on a cache miss or a forced refresh; fetch makes the
 * blocking HTTP call and parses the JSON. VideoEntry is Parcelable, so a single video can be put
 * into an Intent or Bundle, while VideoList only wraps the parsed entries.
 */
package com.allerio.android.utils.social.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.utils.Log;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.common.utils.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a user's video feed from the app's server:
 * GET {server}/youtube/feed?user=NAME[&tags=a,b][&start=N][&max=N], answered with
 * {"videos":[{"id","title","description","url","thumbnailLarge","date","durationSeconds",
 * "rating","plays","tags":[...]}, ...]}. Feeds are kept in memory per address.
 */
public class YouTube {
    private static final YouTube INSTANCE = new YouTube();

    /**
     * The map is keyed by the full request address, so each combination of server, user, tags,
     * start and max is held separately. Nothing in this class removes entries, and every access is
     * synchronized on the map.
     */
    private final Map<String, VideoList> mCache = new HashMap<String, VideoList>();

    private YouTube() {
    }

    public static YouTube get() {
        return INSTANCE;
    }

    /**
     * Videos of the user carrying all the comma-separated tags (null for any). start and max of 0
     * mean from the first and no limit. forceRefresh skips the in-memory copy. Returns null when
     * the feed cannot be fetched or read.
     */
    public VideoList getVideos(final String user, final String commaSeparatedTags, final int start, final int max,
            final Context context, final boolean forceRefresh) {
        // With no user, no request is made and nothing is cached.
        if (user == null || user.length() == 0) {
            return null;
        }
        final StringBuilder address = new StringBuilder(NetworkBase.getRestServer(context));
        address.append("/youtube/feed?user=").append(Uri.encode(user));
        if (commaSeparatedTags != null && commaSeparatedTags.length() > 0) {
            // The second argument leaves commas unencoded so the list stays comma-separated: tags
            // x y,z become x%20y,z.
            address.append("&tags=").append(Uri.encode(commaSeparatedTags, ","));
        }
        if (start > 0) {
            address.append("&start=").append(start);
        }
        if (max > 0) {
            address.append("&max=").append(max);
        }
        // The key is taken after all parameters are appended, so start 0 and max 0 give the same
        // key as leaving them out.
        final String key = address.toString();

        // The lock is held only for the lookup and the put, not during the network call, so two
        // callers missing the same key both fetch, and the later put replaces the earlier list.
        synchronized (mCache) {
            if (!forceRefresh && mCache.containsKey(key)) {
                return mCache.get(key);
            }
        }
        // A failed fetch is not cached and leaves any earlier list for this key in place: a forced
        // refresh that fails returns null, while the next unforced call still gets the old copy.
        final VideoList list = fetch(key);
        if (list != null) {
            synchronized (mCache) {
                mCache.put(key, list);
            }
        }
        return list;
    }

    private static VideoList fetch(final String address) {
        final URL url = NetworkUtils.getUrl(address);
        // An address that NetworkUtils cannot turn into a URL gives null without any request.
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 15 seconds with an IOException, which the
            // handler below turns into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            final int code = conn.getResponseCode();
            // Answers outside 2xx return null before the body is read, so they are never cached.
            if (code < 200 || code > 299) {
                Log.warn("^ YOUTUBE: feed answered " + code);
                return null;
            }
            in = conn.getInputStream();
            // The whole body is read as UTF-8 text. A body that is not a JSON object throws
            // JSONException, while a missing or non-array videos key just gives an empty list,
            // which is cached like any other.
            final JSONArray videos = new JSONObject(StreamUtils.convertStreamToString(in, "UTF-8")).optJSONArray("videos");
            final List<VideoEntry> entries = new ArrayList<VideoEntry>();
            // Elements that are not objects are skipped, so getCount can be smaller than the array
            // length.
            if (videos != null) {
                for (int i = 0; i < videos.length(); i++) {
                    final JSONObject v = videos.optJSONObject(i);
                    if (v != null) {
                        entries.add(new VideoEntry(v));
                    }
                }
            }
            return new VideoList(entries);
        } catch (final IOException e) {
            Log.warn("^ YOUTUBE: feed unavailable: " + e.getMessage());
        } catch (final JSONException e) {
            Log.warn("^ YOUTUBE: feed unreadable: " + e.getMessage());
        } finally {
            StreamUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static class VideoList {
        private final List<VideoEntry> mEntries;

        /**
         * Keeps the list it is given rather than a copy.
         */
        public VideoList(final List<VideoEntry> entries) {
            mEntries = entries;
        }

        public int getCount() {
            return mEntries.size();
        }

        /**
         * index must lie in 0..getCount()-1; List.get throws outside that range.
         */
        public VideoEntry get(final int index) {
            return mEntries.get(index);
        }

        public boolean hasVideos() {
            return !mEntries.isEmpty();
        }
    }

    public static class VideoEntry implements Parcelable {

        /**
         * Parcel uses this to rebuild entries; createFromParcel delegates to the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<VideoEntry> CREATOR = new Parcelable.Creator<VideoEntry>() {
            @Override
            public VideoEntry createFromParcel(final Parcel source) {
                return new VideoEntry(source);
            }

            @Override
            public VideoEntry[] newArray(final int size) {
                return new VideoEntry[size];
            }
        };

        private final String mTitle;
        private final String mDescription;
        private final String mUrl;
        private final String mThumbnailLarge;
        /** yyyy-MM-dd'T'HH:mm:ss.SSS'Z' */
        private final String mDate;
        private final long mDurationSeconds;
        private final float mRating;
        private final long mPlays;
        private final List<String> mTags;

        /**
         * Each field has a default: missing strings become null, numbers become 0, and missing
         * tags become an empty list.
         */
        VideoEntry(final JSONObject o) {
            mTitle = optString(o, "title");
            mDescription = optString(o, "description");
            mUrl = optString(o, "url");
            mThumbnailLarge = optString(o, "thumbnailLarge");
            mDate = optString(o, "date");
            mDurationSeconds = o.optLong("durationSeconds", 0);
            mRating = (float) o.optDouble("rating", 0);
            mPlays = o.optLong("plays", 0);
            mTags = new ArrayList<String>();
            final JSONArray tags = o.optJSONArray("tags");
            if (tags != null) {
                for (int i = 0; i < tags.length(); i++) {
                    mTags.add(tags.optString(i));
                }
            }
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; a new field must be
         * added at the same position in both.
         */
        private VideoEntry(final Parcel in) {
            mTitle = in.readString();
            mDescription = in.readString();
            mUrl = in.readString();
            mThumbnailLarge = in.readString();
            mDate = in.readString();
            mDurationSeconds = in.readLong();
            mRating = in.readFloat();
            mPlays = in.readLong();
            mTags = new ArrayList<String>();
            in.readStringList(mTags);
        }

        private static String optString(final JSONObject o, final String key) {
            // isNull is true both for an absent key and for JSON null, and both map to null
            // instead of the text null; other values, such as numbers, come back as their string
            // form.
            return o.isNull(key) ? null : o.optString(key, null);
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getThumbnailLarge() {
            return mThumbnailLarge;
        }

        public String getDate() {
            return mDate;
        }

        public long getDurationSeconds() {
            return mDurationSeconds;
        }

        public float getRating() {
            return mRating;
        }

        public long getPlays() {
            return mPlays;
        }

        /**
         * Case-insensitive.
         */
        public boolean hasTag(final String tag) {
            for (final String t : mTags) {
                // A null tag never matches, because equalsIgnoreCase(null) is false.
                if (t.equalsIgnoreCase(tag)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order must match the Parcel constructor field for field, or every later
            // value is read into the wrong field.
            dest.writeString(mTitle);
            dest.writeString(mDescription);
            dest.writeString(mUrl);
            dest.writeString(mThumbnailLarge);
            dest.writeString(mDate);
            dest.writeLong(mDurationSeconds);
            dest.writeFloat(mRating);
            dest.writeLong(mPlays);
            dest.writeStringList(mTags);
        }
    }
}

/*
 * Binds posts held in memory to card rows. Each post's JSON gives author, title, message,
 * timestamp and type, and these go to the CardViewHolder cached in the row's tag, along with the
 * post's photos and the entities the local database links to it. Count, item and id read mPosts,
 * so a list passed to updateData takes effect for all three. Taps go to the callback given at
 * construction.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.ixnelio.common.db.model.Activitystreampost;
import com.ixnelio.common.platform.json.IJsonObject;

import java.util.ArrayList;

/**
 * Activity stream cards from posts fetched online. The adapter points at one of the caller's
 * lists and never changes its contents; updateData only switches to another list.
 */
public class CardArrayAdapter extends ArrayAdapter<Activitystreampost> {
    private final ActivityStreamAdapterCallback mCallback;
    private ArrayList<Activitystreampost> mPosts;

    public CardArrayAdapter(final Context context, final int resource, final int textViewResourceId,
            final ArrayList<Activitystreampost> posts, final ActivityStreamAdapterCallback callback) {
        super(context, resource, textViewResourceId, posts);
        // Every override reads mPosts rather than the list held by ArrayAdapter, which keeps the
        // list given here even after updateData.
        mPosts = posts;
        mCallback = callback;
    }

    public void updateData(final ArrayList<Activitystreampost> posts) {
        mPosts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Activitystreampost getItem(final int position) {
        return mPosts.get(position);
    }

    /**
     * The post id, so a list position can be turned into the post to open.
     */
    @Override
    public long getItemId(final int position) {
        return mPosts.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Holds because getItemId returns the post id, which stays with the post when its position
        // changes.
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row;
        if (convertView == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.adapters_card, parent, false);
            // Only a newly inflated row gets a holder; a recycled one already has one, which bind
            // refills.
            row.setTag(new CardViewHolder(row));
        } else {
            row = convertView;
        }

        final Activitystreampost post = getItem(position);
        final IJsonObject json = post.getJson();
        // When the author object is absent, name and image URL go to bind as null, giving an empty
        // author and the placeholder image.
        final IJsonObject author = json.optJSONObject(Activitystreampost.ActivitystreampostFields.AUTHOR);

        ((CardViewHolder) row.getTag()).bind(getContext(), position, post.getId(),
                (author == null) ? null : author.optString(Activitystreampost.ActivitystreampostFields.NAME),
                (author == null) ? null : author.optString("imageUrl"),
                json.optString(Activitystreampost.ActivitystreampostFields.TITLE),
                json.optString(Activitystreampost.ActivitystreampostFields.MESSAGE),
                json.optString(Activitystreampost.ActivitystreampostFields.TIMESTAMP),
                json.optString(Activitystreampost.ActivitystreampostFields.TYPE),
                post.isFav(), post.getPhotos(),
                GenieActivityStaticMethods.getDataStore(getContext()).getDB().getActivityStreamPosts()
                        .getAllAssociatedEntitiesForPost(getContext(), post.getId()),
                mCallback);

        return row;
    }
}

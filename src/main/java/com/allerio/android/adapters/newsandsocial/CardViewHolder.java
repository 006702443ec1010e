/*
 * Holds references to one card's views, found once per newly inflated row, and fills them per post
 * in bind. bind sets the texts, the author image, the action icons and up to four gallery tiles.
 * It then attaches click listeners that capture the position and id passed in, so each rebind of a
 * recycled row replaces them. Both card adapters call bind with the same arguments, differing only
 * in where the values come from.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.container.GenericEntityWrapper;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.model.Activitystreampost;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Caches the child views of one activity stream card. It is kept in the row's tag by the card
 * adapters, which fill it through bind().
 */
class CardViewHolder {
    String postType;
    boolean isFav;

    View llBackground;
    TextView tvAuthor;
    TextView tvDate;
    TextView tvContentTitle;
    TextView tvContentDetails;
    ImageView ivDate;
    ImageView ivFav;
    ImageView ivShare;
    ImageView ibPostTypeThumbnail;
    ImageView ivAuthor;
    View bottomSeparator;
    View gallery;
    /**
     * The length of this array caps how many gallery tiles bind can show.
     */
    final ViewFlipper[] flippers = new ViewFlipper[4];

    CardViewHolder(final View row) {
        llBackground = row.findViewById(R.id.llBackground);
        tvAuthor = (TextView) row.findViewById(R.id.tvAuthor);
        tvDate = (TextView) row.findViewById(R.id.tvDate);
        tvContentTitle = (TextView) row.findViewById(R.id.tvContentTitle);
        tvContentDetails = (TextView) row.findViewById(R.id.tvContentDetails);
        ivDate = (ImageView) row.findViewById(R.id.ivDate);
        ivFav = (ImageView) row.findViewById(R.id.ivFav);
        ivShare = (ImageView) row.findViewById(R.id.ivShare);
        ibPostTypeThumbnail = (ImageView) row.findViewById(R.id.ibPostTypeThumbnail);
        ivAuthor = (ImageView) row.findViewById(R.id.adapters_card_author);
        bottomSeparator = row.findViewById(R.id.bottomSeparator);
        gallery = row.findViewById(R.id.adapters_card_gallery);
        flippers[0] = (ViewFlipper) row.findViewById(R.id.adapters_card_flipper1);
        flippers[1] = (ViewFlipper) row.findViewById(R.id.adapters_card_flipper2);
        flippers[2] = (ViewFlipper) row.findViewById(R.id.adapters_card_flipper3);
        flippers[3] = (ViewFlipper) row.findViewById(R.id.adapters_card_flipper4);
    }

    /**
     * Fills the card. Photos come first, then linked entities, at most four tiles in all. Taps on
     * the card, the author, the star and the share icon go to the callback.
     */
    void bind(final Context context, final int position, final long id, final String authorName, final String authorImageUrl,
            final String title, final String message, final String timestamp, final String type, final boolean fav,
            final List<String> photos, final List<GenericEntityWrapper> entities, final ActivityStreamAdapterCallback callback) {
        final Resources res = context.getResources();
        // These are set before setViewHolderIcons receives this holder, with a null type stored as
        // an empty string.
        postType = (type == null) ? "" : type;
        isFav = fav;

        tvAuthor.setText(authorName == null ? "" : authorName);
        tvDate.setText(timestamp == null ? "" : Activitystreampost.getDateDifference(timestamp));
        if (StringUtils.has(title)) {
            tvContentTitle.setVisibility(View.VISIBLE);
            tvContentTitle.setText(title);
        } else {
            tvContentTitle.setVisibility(View.GONE);
        }
        // The message is parsed as HTML, so markup in a post is rendered rather than shown as
        // tags.
        tvContentDetails.setText(message == null ? "" : Html.fromHtml(message));

        // Cancelling first stops a load started for this view's previous post from finishing later
        // over the new author's image.
        ImageLoader.getInstance().cancelDisplayTask(ivAuthor);
        ivAuthor.setImageResource(R.drawable.image_placeholder);
        if (StringUtils.has(authorImageUrl)) {
            ImageLoader.getInstance().displayImage(authorImageUrl, ivAuthor);
        }

        CardAdapterCommonStaticMethods.setViewHolderIcons(context, this,
                res.getColor(R.color.White), res.getColor(R.color.Black), res.getColor(R.color.light_gray));

        final int photoCount = (photos == null) ? 0 : photos.size();
        final int entityCount = (entities == null) ? 0 : entities.size();
        // Example: 3 photos and 2 entities give min(5, 4) = 4 tiles, so flippers 0 to 2 show
        // photos and flipper 3 shows entity 0.
        final int tiles = Math.min(photoCount + entityCount, flippers.length);
        // With no photos and no entities the whole gallery is hidden.
        gallery.setVisibility(tiles > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < flippers.length; i++) {
            if (i < tiles) {
                flippers[i].setVisibility(View.VISIBLE);
                if (i < photoCount) {
                    CardAdapterCommonStaticMethods.clearAndReloadImage(photos.get(i), flippers[i], i, context);
                } else {
                    // i - photoCount counts entities from zero after the photos; e.g. with 1
                    // photo, flipper 2 shows entity 1.
                    CardAdapterCommonStaticMethods.clearAndReloadEntity(entities.get(i - photoCount), flippers[i], i, context);
                }
            } else {
                // Unused flippers are hidden so a recycled row does not keep tiles from a post
                // with more of them.
                flippers[i].setVisibility(View.GONE);
            }
        }

        // New listeners are set on every bind so they capture this call's position and id instead
        // of a previous post's.
        llBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.onClickCard(position);
            }
        });
        final View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.onClickAuthor(position);
            }
        };
        tvAuthor.setOnClickListener(authorClick);
        ivAuthor.setOnClickListener(authorClick);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.onClickFavourite(fav, id);
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                callback.onShare(id);
            }
        });
    }
}

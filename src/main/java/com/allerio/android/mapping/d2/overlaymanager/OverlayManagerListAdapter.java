/*
 * Supplies the overlay's list view with one row per item, showing its name, a star when it is a
 * favourite, and a logo. It keeps the caller's list object itself rather than a copy, so the rows
 * follow that list's current contents each time the view asks for them.
 */
package com.allerio.android.mapping.d2.overlaymanager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.ixnelio.android.db.config.FeatureConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A BaseAdapter subclass that shows a list of OverlayManagerListItems,
 * using the list_item_exhibitor_map layout.
 */
public class OverlayManagerListAdapter extends BaseAdapter{
    private final Context mContext;
    private final List<OverlayManagerListItem> mItems;
    private final int mLayoutId;
    /**
     * Feature config that supplies each entity type's default thumbnail when an item has no logo
     * URL of its own.
     */
    private final FeatureConfig mConfig;


    public OverlayManagerListAdapter(final Context context,
            final List<OverlayManagerListItem> items, final long nameSpace){
        super();

        mContext = context;
        mItems = items;
        mConfig = DataStoreSingleton.getInstance(context).getConfig(context).getFeatureConfig();
        mLayoutId = R.layout.list_item_exhibitor_map;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id. OverlayManager's click handler uses the position to
        // index its list.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final OverlayManagerListItem item = mItems.get(position);

        final View v;

        // Reuses a recycled row when one is given. Every field must therefore be reset for each
        // item, which is why each branch below sets visibility both ways.
        if(convertView == null){
            v =((Activity) mContext).getLayoutInflater().inflate(mLayoutId, null);
        } else {
            v = convertView;
        }

        final ImageView fav = ((ImageView)v.findViewById(R.id.favourite_star));
        final TextView name = (TextView)v.findViewById(R.id.name);
        final ImageView logo = (ImageView)v.findViewById(R.id.logo);

        name.setText(item.getName());

        if(item.isFavourite()){
            fav.setVisibility(View.VISIBLE);
        } else {
            fav.setVisibility(View.INVISIBLE);
        }

        // The logo comes from the item's own URL, or else from the entity type's default
        // thumbnail. If neither exists, the image is hidden and any pending load for this recycled
        // view is cancelled, so an earlier row's image is not loaded into it.
        if(StringUtils.has(item.getImageUrl())){
            logo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getImageUrl(), logo);
        } else {
            if(StringUtils.has(mConfig.getListModifierForEntity(item.getEntity()).getDefaultThumbnailUrl())) {
                logo.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(mConfig.getListModifierForEntity(item.getEntity()).getDefaultThumbnailUrl(), logo);
            } else {
                logo.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().cancelDisplayTask(logo);
            }
        }

        v.setTag(item);

        return v;
    }

}

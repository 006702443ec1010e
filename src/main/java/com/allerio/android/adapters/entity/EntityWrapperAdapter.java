package com.allerio.android.adapters.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allerio.android.R;
import com.allerio.android.adapters.entity.genericviewholders.GenericViewHolder;
import com.allerio.android.adapters.entity.genericviewholders.ViewHolderFactory;
import com.allerio.android.container.GenericEntityWrapper;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An Adapter which supports adapting {@link GenericEntityWrapper} objects
 * to {@link GenericViewHolder} Views.
 */
public class EntityWrapperAdapter extends ArrayAdapter<GenericEntityWrapper> {
	/**
	 * The adapter's own list backs count, items and ids. ArrayAdapter's internal list stays empty.
	 */
	private final List<GenericEntityWrapper> mList;

	/**
	 * Instantiates a new EntityWrapperAdapter.
	 * 
	 * @param context {@link android.content.Context} - the application context
	 * @param data the data to adapt as a {@link List} of {@link GenericEntityWrapper} objects
	 * @param config current {@link AppConfig}.
	 * @param namespace the app namespace
	 */
	public EntityWrapperAdapter(final Context context, final List<GenericEntityWrapper> data, final AppConfig config, final long namespace) {
		// This layout is never used for inflation; getView picks the layout from each item's
		// entity type.
		super(context, R.layout.list_item_icon_text);

		mList = new ArrayList<GenericEntityWrapper>();
		// Null data gives an empty adapter.
		append(data);
	}

	/**
	 * Appends additional items to the Adapter.
	 * 
	 * @param data - The additional items to append to the adapter.
	 */
	public void append(final Collection<GenericEntityWrapper> data) {
		if (data != null) {
			mList.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GenericEntityWrapper getItem(final int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		final GenericEntityWrapper item = getItem(position);
		// The row id is the wrapped entity's id.
		return item.getId();
	}

	/**
	 * Each entity type has its own row layout and holder, so the list recycles a row only for an
	 * item of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return GenieEntity.values().length;
	}

	@Override
	public int getItemViewType(final int position) {
		return getItem(position).getEntityType().ordinal();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup container) { 
		View row = convertView;
		GenericViewHolder hold;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// The row is inflated without a parent. Its view holder is created once and kept in
			// the tag, then reused whenever the row is recycled for an item of the same type.
			row = inflater.inflate(AdapterManager.getLayoutForEntity(getItem(position).getEntityType()), null); 
			hold = ViewHolderFactory.getInstance(getItem(position).getEntityType(), row);
			row.setTag(hold);
		} else {
			hold = (GenericViewHolder)row.getTag();
		}

		hold.populateFrom(getItem(position)); 
		return row;   
	} 
}

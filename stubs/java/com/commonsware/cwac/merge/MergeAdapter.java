// A small replacement for the cwac-merge library's MergeAdapter, with only the members this app calls.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of several adapters and single views one after another in one list. Pieces are
 * added before the adapter is set on a list; ids and item types of each piece come through.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    /**
     * Adds one row holding the view. The row is not clickable as a list item; the view's own
     * buttons still work.
     */
    public void addView(final View view) {
        addAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }
        });
    }

    /**
     * Returns the index of the piece holding the position; pos[0] becomes the position inside it.
     */
    private int locate(int[] pos) {
        for (int i = 0; i < mPieces.size(); i++) {
            final int size = mPieces.get(i).getCount();
            if (pos[0] < size) {
                return i;
            }
            pos[0] -= size;
        }
        return -1;
    }

    /**
     * The piece (added adapter, or the wrapper of an added view) holding the position.
     */
    public ListAdapter getAdapter(int position) {
        final int[] pos = {position};
        final int i = locate(pos);
        return i < 0 ? null : mPieces.get(i);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        final int[] pos = {position};
        final int i = locate(pos);
        return i < 0 ? null : mPieces.get(i).getItem(pos[0]);
    }

    @Override
    public long getItemId(int position) {
        final int[] pos = {position};
        final int i = locate(pos);
        return i < 0 ? -1 : mPieces.get(i).getItemId(pos[0]);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : mPieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        final int[] pos = {position};
        final int index = locate(pos);
        int offset = 0;
        for (int i = 0; i < index; i++) {
            offset += mPieces.get(i).getViewTypeCount();
        }
        final int type = index < 0 ? IGNORE_ITEM_VIEW_TYPE : mPieces.get(index).getItemViewType(pos[0]);
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        final int[] pos = {position};
        final int i = locate(pos);
        return i >= 0 && mPieces.get(i).isEnabled(pos[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int[] pos = {position};
        return mPieces.get(locate(pos)).getView(pos[0], convertView, parent);
    }
}

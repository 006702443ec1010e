// A small replacement for the cwac-endless library's EndlessAdapter, with only the members this app calls.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Wraps an adapter and adds a pending row at its end. When that row is shown, the next page is
 * fetched with cacheInBackground() off the UI thread; on true, appendCachedData() runs on the UI
 * thread and the pending row stays for the following page, on false (or an exception) it goes.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter mWrapped;
    private View mPendingView;
    private boolean mKeepOnAppending = true;
    private boolean mLoading = false;

    public EndlessAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected View getPendingView(ViewGroup parent) {
        return new ProgressBar(parent.getContext());
    }

    private boolean isPendingRow(int position) {
        return mKeepOnAppending && position == mWrapped.getCount();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) {
            return mWrapped.getView(position, convertView, parent);
        }
        if (mPendingView == null) {
            mPendingView = getPendingView(parent);
        }
        if (!mLoading) {
            mLoading = true;
            new AppendTask().execute();
        }
        return mPendingView;
    }

    private class AppendTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean more) {
            mLoading = false;
            mKeepOnAppending = more;
            if (more) {
                appendCachedData();
            }
            notifyDataSetChanged();
        }
    }
}

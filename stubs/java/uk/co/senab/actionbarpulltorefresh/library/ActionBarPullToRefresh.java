// A small replacement for ActionBar-PullToRefresh's ActionBarPullToRefresh, with only the members this app calls.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /**
     * The library keeps the activity so its header can show over the action bar; this stub ignores
     * the activity and puts the header inside the layout.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup mViewGroup;
        private View[] mPullables = new View[0];
        private OnRefreshListener mListener;

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            mViewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            mPullables = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Moves the view group's children into the layout and puts the layout into the view group.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.mPullables = mPullables;
            layout.mRefreshListener = mListener;
            if (mViewGroup != null) {
                while (mViewGroup.getChildCount() > 0) {
                    final View child = mViewGroup.getChildAt(0);
                    mViewGroup.removeViewAt(0);
                    layout.addView(child, child.getLayoutParams());
                }
                mViewGroup.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.addHeader();
        }
    }
}

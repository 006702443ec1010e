/*
 * Robolectric shadows that tests register through @Config when they open tab screens. Three empty
 * shadows take the place of Robolectric's defaults, so the real TabHost, TabSpec and TabActivity
 * code runs. TabContents takes over LocalActivityManager: it builds each tab's activity with
 * Robolectric once per tab id, remembers the latest one, and answers lookups from its own map.
 */
package com.allerio.android.screens;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabHost/TabActivity shadows are fakes that never fill the TabWidget, and the
 * framework's LocalActivityManager cannot launch in Robolectric: these shadows let the real tab
 * code run and start each tab's activity through Robolectric, as a child of the tab activity.
 */
public final class ScheduleRealTabs {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class TabContents {
        /**
         * The real manager, read only for its mParent, so that each child gets the tab activity as
         * its parent.
         */
        @RealObject
        private LocalActivityManager mReal;
        /**
         * Tab id to activity; a tab shown again reuses its entry, so each tab's activity is
         * created once.
         */
        private final Map<String, Activity> mStarted = new HashMap<String, Activity>();
        private Activity mCurrent;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // A tab that was already started is returned as it is, with no new lifecycle calls.
            mCurrent = mStarted.get(id);
            if (mCurrent == null) {
                @SuppressWarnings("unchecked")
                ActivityController<Activity> c = Robolectric.buildActivity(
                        (Class<Activity>) classOf(intent), intent);
                // mParent is copied onto the child before create, so the child sees the tab
                // activity as its parent from its first callback on.
                ReflectionHelpers.setField(c.get(), "mParent", ReflectionHelpers.getField(mReal, "mParent"));
                // The lifecycle is driven by hand up to resume, and the child's Window is returned
                // for TabHost to show as the tab content.
                mCurrent = c.create().start().postCreate(null).resume().get();
                mStarted.put(id, mCurrent);
            }
            return mCurrent.getWindow();
        }

        /**
         * Needs an explicit intent; an unknown class name is rethrown as IllegalStateException.
         */
        private static Class<?> classOf(Intent intent) {
            try {
                return Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mCurrent;
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Returns null for a tab id that was never started.
            return mStarted.get(id);
        }

        @Implementation
        protected void removeAllActivities() {
            mStarted.clear();
            mCurrent = null;
        }

        /**
         * Dispatches from the parent are dropped here and in the three methods below, so children
         * get lifecycle calls only from startActivity.
         */
        @Implementation
        protected void dispatchResume() {
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }
    }
}

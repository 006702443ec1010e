package com.allerio.android.ui.actionbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;

/**
 * Controls the top title bar (layout baseui_actionbar) that the base activities put above their
 * content. Each action button calls the activity's public on...Click(View) handler of the same
 * name through android:onClick.
 */
public class GenieActionbar {

    /**
     * INDICATOR_LEFT is the busy spinner before the title, INDICATOR the one after it.
     */
    public enum ACTION {
        SHARE, VIEW, SEARCH, SEND, REFRESH, TOGGLE, AGENDA, ACTIVITYSTREAM_POST, INDICATOR_LEFT, INDICATOR, CONTENT_NEW
    }

    private static final int[] ACTION_IDS = {
            R.id.btn_title_share, R.id.btn_title_view, R.id.btn_title_search, R.id.btn_title_send,
            R.id.btn_title_refresh, R.id.btn_title_toggle, R.id.btn_title_agenda,
            R.id.btn_title_activitystream_post, R.id.baseui_indicator_left, R.id.baseui_indicator,
            R.id.btn_title_content_new
    };

    private final Activity mActivity;
    private boolean mToggleSwitched = false;

    public GenieActionbar(final Activity activity) {
        mActivity = activity;
    }

    private View find(final int id) {
        return mActivity.findViewById(id);
    }

    private static int visibility(final boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public void showAction(final ACTION action, final boolean visible) {
        find(ACTION_IDS[action.ordinal()]).setVisibility(visibility(visible));
    }

    /**
     * An active filter is highlighted and shows the count of matching items; -1 shows no count.
     */
    public void showActionFilter(final boolean visible, final boolean active, final int count) {
        final View filter = find(R.id.btn_title_filter);
        filter.setVisibility(visibility(visible));
        filter.setSelected(active);
        final TextView countView = (TextView) find(R.id.baseui_filter_count);
        countView.setText(String.valueOf(count));
        countView.setVisibility(visibility(active && count >= 0));
    }

    /**
     * The toggle shows the other display mode: a list icon while the calendar shows, and back.
     */
    public void switchToggleDrawable() {
        mToggleSwitched = !mToggleSwitched;
        ((ImageView) find(R.id.btn_title_toggle)).setImageResource(
                mToggleSwitched ? android.R.drawable.ic_menu_month : android.R.drawable.ic_menu_agenda);
    }

    public int getDetailsTitleColour() {
        return mActivity.getResources().getColor(R.color.baseui_details_title);
    }

    public void setTitle(final CharSequence title) {
        ((TextView) find(R.id.baseui_title)).setText(title);
    }

    public void setTitle(final int resId, final Object... args) {
        setTitle(mActivity.getString(resId, args));
    }

    public void setVisibility(final boolean visible) {
        find(R.id.baseui_actionbar).setVisibility(visibility(visible));
    }
}

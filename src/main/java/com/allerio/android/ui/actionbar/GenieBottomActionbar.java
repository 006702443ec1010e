/*
 * Shows, hides, enables and restyles bottom-bar buttons by view id, looking each one up in the
 * activity's current layout, where every id used must exist. Each button shown through show also
 * makes the whole bar visible, while hiding a button never hides the bar. Entering full screen
 * records in mHiddenForFullscreen which non-map buttons it hid, and leaving restores exactly
 * those.
 */
package com.allerio.android.ui.actionbar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.allerio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the bottom action bar (layout baseui_bottom_actionbar). The bar stays hidden until an
 * action is shown or setVisibility(true) is called. Buttons call the activity's public
 * on...Click(View) handlers through android:onClick.
 */
public class GenieBottomActionbar {

    /**
     * The order must match ACTION_IDS, since showAction indexes that array by ordinal.
     */
    public enum ACTION {
        MEETING, MESSAGE, FEEDBACK, ROUTE, LAYERS, PLACEMARKER, MY_LOCATION
    }

    /**
     * One id per ACTION constant in the same order; for example, ROUTE (ordinal 3) maps to
     * btn_title_route.
     */
    private static final int[] ACTION_IDS = {
            R.id.btn_title_meeting, R.id.btn_title_message, R.id.btn_title_feedback, R.id.btn_title_route,
            R.id.btn_title_layers, R.id.btn_title_placemarker, R.id.btn_title_my_location
    };

    /**
     * Buttons hidden in full screen; the map buttons stay.
     */
    private static final int[] NON_MAP_IDS = {
            R.id.btn_title_favourite, R.id.btn_title_note, R.id.btn_title_meeting, R.id.btn_title_message,
            R.id.btn_title_feedback, R.id.btn_title_custom1, R.id.btn_title_custom2, R.id.btn_title_reset,
            R.id.btn_title_search_text
    };

    private final Activity mActivity;
    /**
     * Views hidden on entering full screen, cleared on leaving so a second exit restores nothing.
     */
    private final List<View> mHiddenForFullscreen = new ArrayList<View>();

    public GenieBottomActionbar(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Looks up any view in the activity by id, not only this bar's buttons.
     */
    public View getView(final int id) {
        return mActivity.findViewById(id);
    }

    private void show(final int id, final boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing any button forces the bar visible, because the bar starts hidden.
        if (visible) {
            setVisibility(true);
        }
    }

    public void setVisibility(final boolean visible) {
        getView(R.id.baseui_bottom_actionbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAction(final ACTION action, final boolean visible) {
        show(ACTION_IDS[action.ordinal()], visible);
    }

    /**
     * An inactive button shows greyed out and does not react.
     */
    private void showActive(final int id, final boolean active) {
        final View v = getView(id);
        v.setEnabled(active);
        // A disabled button is drawn at 40% opacity.
        v.setAlpha(active ? 1f : 0.4f);
        // The button is shown in both states; active only controls whether it is enabled.
        show(id, true);
    }

    public void showActionFavourite(final boolean active, final boolean isFavourite) {
        showActive(R.id.btn_title_favourite, active);
        // The star icon follows the favourite state whether or not the button is enabled.
        toggleFavourite(isFavourite);
    }

    public void toggleFavourite(final boolean isFavourite) {
        ((ImageButton) getView(R.id.btn_title_favourite)).setImageResource(
                isFavourite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public void showActionNote(final boolean active, final boolean hasNote) {
        showActive(R.id.btn_title_note, active);
        toggleNote(hasNote);
    }

    /**
     * A present note shows the edit icon, otherwise the add icon.
     */
    public void toggleNote(final boolean hasNote) {
        ((ImageButton) getView(R.id.btn_title_note)).setImageResource(
                hasNote ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_menu_add);
    }

    public void showActionFullScreen(final boolean visible, final boolean isFullScreen) {
        // When visible is true, exactly one of the two buttons shows; visible=true with
        // isFullScreen=false shows the enter button and hides the return button. When visible is
        // false, both are hidden and the bar stays as it was.
        show(R.id.btn_title_full_screen, visible && !isFullScreen);
        show(R.id.btn_title_full_screen_return, visible && isFullScreen);
    }

    /**
     * Full screen hides the non-map buttons and shows the return button; leaving it restores the
     * buttons it hid.
     */
    public void toggleFullscreen(final boolean fullScreen) {
        if (fullScreen) {
            for (int id : NON_MAP_IDS) {
                final View v = getView(id);
                // Only buttons visible at that moment are recorded. Buttons hidden for other
                // reasons stay hidden after exit, and a second entry adds nothing twice.
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.GONE);
                    mHiddenForFullscreen.add(v);
                }
            }
        } else {
            for (View v : mHiddenForFullscreen) {
                v.setVisibility(View.VISIBLE);
            }
            // Cleared so a later exit does not show these views again.
            mHiddenForFullscreen.clear();
        }
        // The full-screen pair is swapped only when one of its buttons is already showing, so
        // screens that never showed it keep it hidden.
        if (getView(R.id.btn_title_full_screen).getVisibility() == View.VISIBLE
                || getView(R.id.btn_title_full_screen_return).getVisibility() == View.VISIBLE) {
            showActionFullScreen(true, fullScreen);
        }
    }

    private void setupCustomButton(final int id, final int iconRes, final String label) {
        final Button b = (Button) getView(id);
        // The icon goes above the text as the top compound drawable; 0 on the other sides means no
        // drawable there.
        b.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        b.setText(label);
    }

    public void setupCustomButton1(final int iconRes, final String label) {
        setupCustomButton(R.id.btn_title_custom1, iconRes, label);
    }

    public void setupCustomButton2(final int iconRes, final String label) {
        setupCustomButton(R.id.btn_title_custom2, iconRes, label);
    }

    public void displayCustomButton1(final boolean visible) {
        show(R.id.btn_title_custom1, visible);
    }

    public void displayCustomButton2(final boolean visible) {
        show(R.id.btn_title_custom2, visible);
    }

    public void showActionResetWithText(final boolean visible) {
        show(R.id.btn_title_reset, visible);
    }

    public void showActionSearchWithText(final boolean visible) {
        show(R.id.btn_title_search_text, visible);
    }
}

package com.allerio.android.ui.actionbar;

/**
 * Implemented by activities that show the app's own top action bar.
 */
public interface GenieActionbarControls {
    GenieActionbar getActionbar();
}

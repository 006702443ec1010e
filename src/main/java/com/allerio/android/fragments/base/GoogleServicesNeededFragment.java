/*
 * Builds the whole page in code as one centred TextView holding a fixed message, with no layout
 * file.
 */
package com.allerio.android.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.R;

/**
 * Map page shown instead of the map when Google Play services are not available.
 */
public class GoogleServicesNeededFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView message = new TextView(getActivity());
        message.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels with the screen density; e.g. density 2.0 gives 32 pixels on
        // each side.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.baseui_google_services_needed);
        return message;
    }
}

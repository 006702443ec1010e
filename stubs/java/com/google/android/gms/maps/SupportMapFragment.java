// A small replacement for Google Maps' (old) SupportMapFragment, with only the members this app
// calls. It shows a plain placeholder page and holds a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        final TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("Map");
        return view;
    }

    /**
     * Null until the fragment's view exists, as with the real map.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}

// Stand-in for the Google Maps SDK: a fragment for <fragment> in a layout that shows a plain view
// and holds one GoogleMap; there is no renderer here.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Stops the map's location source if it is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        map.destroy();
    }
}

// Stand-in for the AMap maps SDK: a plain view holding one AMap; there is no renderer here.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Nothing to set up: the map exists from construction.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Nothing to resume: no rendering runs.
     */
    public void onResume() {
    }

    /**
     * Nothing to pause: no rendering runs.
     */
    public void onPause() {
    }

    /**
     * Nothing to save: the map keeps no state beyond the app's own calls.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Stops the map's location source if it is running.
     */
    public void onDestroy() {
        map.destroy();
    }
}

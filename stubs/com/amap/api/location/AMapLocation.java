// Stand-in for the AMap location SDK: a fix from the phone's LocationManager, as AMap hands it on.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}

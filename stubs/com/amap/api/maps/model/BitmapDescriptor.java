// Stand-in for the AMap maps SDK: a marker icon (nothing is drawn here).
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}

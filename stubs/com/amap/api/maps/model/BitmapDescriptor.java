// Stand-in for the AMap maps SDK: a marker icon, kept as the default marker's hue.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}

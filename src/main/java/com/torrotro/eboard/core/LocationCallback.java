/*
 * Receives one location result: a success flag, a message and the coordinates.
 */
package com.torrotro.eboard.core;

public interface LocationCallback {
    public void locateComplete(boolean result,String description, double latitude, double longitude);
}

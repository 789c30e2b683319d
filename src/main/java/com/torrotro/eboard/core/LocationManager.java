/*
 * Common contract for location providers: locate starts reporting to a callback, and stopLocate
 * ends it.
 */
package com.torrotro.eboard.core;

import android.content.Context;

public interface LocationManager {
    public void locate(Context context, LocationCallback callback);
    public void stopLocate();
}

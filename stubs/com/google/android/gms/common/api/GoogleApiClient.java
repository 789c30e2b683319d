// Stand-in for Google Play services: a client whose connect() answers asynchronously on the main
// Looper, connecting only while Play services is installed on the phone.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(result));
                }
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /**
     * Starts connecting; the answer is posted to the main Looper. Does nothing while already
     * connected or connecting.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(connectTask);
    }

    /**
     * Disconnects, and drops a connection attempt that has not answered yet.
     */
    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The Context the client was built with; the stand-in location API uses it to reach the
     * phone's LocationManager.
     */
    public Context getContext() {
        return context;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks =
                new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

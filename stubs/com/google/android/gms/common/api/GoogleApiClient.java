// Stand-in for Google Play services' GoogleApiClient (the on-device service it binds to can't run
// here): connect() succeeds at once and tells the connection
// callbacks; the APIs added (LocationServices) work on the platform's own services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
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
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<Api>(builder.apis);
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /** Connects at once (nothing to bind to) and calls onConnected; a second call does nothing. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    /** Location updates requested through this client stop once it is disconnected. */
    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }
}

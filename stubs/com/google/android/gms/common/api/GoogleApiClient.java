/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base and play-services-games
 * are not served). A sign-in service is not rebuilt: connecting always succeeds and reports back
 * on the main thread, as the real client does once the player has signed in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        /**
         * The stub never calls this, unlike the real client when its service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /** Connects; the callbacks hear of it on the main thread. */
    public void connect() {
        mainThread.removeCallbacks(connect);
        if (!connected) {
            mainThread.post(connect);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Disconnects, dropping a connection still under way. */
    public void disconnect() {
        mainThread.removeCallbacks(connect);
        connected = false;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        /**
         * The context is ignored here, whereas the real builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Failures never happen here: the listener is not called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * addApi and addScope are ignored here; the real build() throws unless at least one API
         * was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}

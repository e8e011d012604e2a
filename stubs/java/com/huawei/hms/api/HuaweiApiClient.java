/*
 * In this stub, connect does nothing and the builder drops its callbacks, so none ever fires. The
 * HMS client reports connection results through them.
 */
package com.huawei.hms.api;

import android.content.Context;

/**
 * Stands in for the Huawei HMS API client, which no registry serves: it never connects, so no
 * callback is ever made.
 */
public class HuaweiApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public void setConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    public void setConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient();
        }
    }
}

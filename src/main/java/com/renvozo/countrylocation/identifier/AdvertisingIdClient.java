/*
 * Gets the advertising identifier from Google Play services by binding to its identifier service
 * and issuing two raw Binder transactions. getAdvertisingIdInfo runs the whole flow: it rejects
 * the main thread, checks that the Play Store package exists, binds with an AdServiceConnection,
 * and blocks in takeBinder until onServiceConnected passes the binder through a one-slot queue. It
 * then wraps the binder in AdvertisingIdServiceProxy to read the id and the limit-tracking flag.
 * The service is unbound in a finally block whether those reads succeed or throw.
 */
package com.renvozo.countrylocation.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdClient {

    /**
     * Immutable result pair; only the id has a getter.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.advertisingId;
        }
    }

    private static final class AdServiceConnection implements ServiceConnection {
        /**
         * A capacity-one queue hands the binder from the connection callback to the caller blocked
         * in takeBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue;
        boolean taken;

        private AdServiceConnection() {
            this.taken = false;
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // put blocks if the slot is already full; an interrupt here drops the binder
                // without reporting it.
                this.binderQueue.put(iBinder);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }

        // The binder can only be taken once per connection
        public IBinder takeBinder() throws InterruptedException {
            if (this.taken) {
                throw new IllegalStateException();
            }
            this.taken = true;
            // Blocks with no timeout until onServiceConnected delivers, so a service that never
            // connects keeps the caller waiting.
            return this.binderQueue.take();
        }
    }

    /**
     * Client for the remote identifier service written by hand: each call writes the interface
     * token, transacts by code and checks for a remote exception before it reads the reply.
     */
    private static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdvertisingIdServiceProxy(IBinder iBinder) {
            this.remote = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public String getId() throws RemoteException {
            // Parcels come from a pool and are returned in finally even if transact or
            // readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 reads the id; flags 0 make it a synchronous call that fills
                // reply.
                this.remote.transact(1, data, reply, 0);
                // Rethrows an exception raised on the service side before the payload is read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Booleans cross Binder as an int, with true written as 1.
                data.writeInt(paramBoolean ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int is read as true.
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Throws on the main thread, throws NameNotFoundException when the Play Store package is
     * missing, throws IOException when the bind fails, and propagates InterruptedException from
     * the wait.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Required because takeBinder blocks until the connection callback runs, and that callback
        // is delivered on the main thread, so waiting there would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws if the Play Store is not installed
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        AdServiceConnection adServiceConnection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Flag 1 is BIND_AUTO_CREATE, so the service is created if it isn't running; false means
        // no matching service could be bound.
        if (!context.bindService(intent, adServiceConnection, 1)) {
            throw new IOException("Google Play connection failed");
        }
        AdInfo adInfo;
        try {
            AdvertisingIdServiceProxy advertisingIdServiceProxy = new AdvertisingIdServiceProxy(adServiceConnection.takeBinder());
            // Both reads use the same binder; true is passed as the argument of the limit-tracking
            // call.
            adInfo = new AdInfo(advertisingIdServiceProxy.getId(), advertisingIdServiceProxy.isLimitAdTrackingEnabled(true));
        } finally {
            context.unbindService(adServiceConnection);
        }
        return adInfo;
    }
}

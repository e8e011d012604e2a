/*
 * Client that forwards analytics calls to AnalyticsService over a bound Messenger instead of
 * recording them itself. Each forwarding call first makes sure a bind is under way and then posts
 * a runnable to ThreadManager. While a bind is pending ThreadManager is blocked, and
 * onServiceConnected resumes it, so queued runnables run once the Messenger exists. A runnable
 * that finds no Messenger drops its message, and many AnalyticsClient methods are empty or return
 * fixed defaults here.
 */
package com.renvozo.library.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.Map;

public class RemoteAnalyticsClient extends AnalyticsClient implements ServiceConnection {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, and read by posted runnables
     * when they run, not when they are posted.
     */
    private Messenger messenger;
    /**
     * True from the bind request until the connection arrives, so repeated calls start only one
     * bind.
     */
    private boolean connecting;
    private Application application;

    public RemoteAnalyticsClient(Builder builder) {
        super(builder);
        application = builder.getApplication();
        // ThreadManager is initialized before the first bind because bindServiceIfNeeded blocks
        // it.
        ThreadManager.getInstance().init();
        bindServiceIfNeeded();
        // The lifecycle of every Activity in the app is mirrored to the service as codes 0 to 3,
        // while pause, resume and state saving are not sent.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                notifyActivityCreated();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notifyActivityDestroyed();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                notifyActivityStarted();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                notifyActivityStopped();
            }
        });
    }

    /**
     * Shared path for the H5 messages. The Message is built on the caller's thread but sent later
     * by the posted runnable, and it is dropped unsent when no Messenger exists by then.
     */
    private void sendMessage(final Message message) {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void bindServiceIfNeeded() {
        // After a disconnect messenger is null and connecting is false, so the next call binds
        // again and blocks the queue anew.
        if (messenger == null && !connecting) {
            connecting = true;
            // Hold queued work until the service connection is established
            ThreadManager.getInstance().block();
            // BIND_AUTO_CREATE starts the service if it is not running, and the connection result
            // arrives in onServiceConnected.
            application.bindService(new Intent(application,
                    AnalyticsService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * This override and the later ones with empty bodies or constant results do nothing remotely;
     * only lifecycle, page, H5, user id and event calls reach the service.
     */
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected int getVersionCode() {
        return 0;
    }

    @Override
    public void bindAbSdk(boolean forceDo) {
    }

    @Override
    protected void notifyActivityCreated() {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        // The service handles code 0 as notifyActivityCreated, and obtain with a
                        // null target just takes a pooled Message.
                        Message message = Message.obtain(null, 0);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void notifyActivityStarted() {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        // Code 1 maps to notifyActivityStarted in the service.
                        Message message = Message.obtain(null, 1);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void notifyActivityStopped() {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        // Code 2 maps to notifyActivityStopped.
                        Message message = Message.obtain(null, 2);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void notifyActivityDestroyed() {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        // Code 3 maps to notifyActivityDestroyed.
                        Message message = Message.obtain(null, 3);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public boolean isPermissionsOn(Permission... permissions) {
        // Always reports false without asking the service.
        return false;
    }

    @Override
    public void logEvent(String eventId) {
        // Overloads without a type default to ACTION, and those without params send null.
        logEvent(eventId, EventType.ACTION, null);
    }

    @Override
    public void logEvent(final String eventId, final EventType eventType) {
        logEvent(eventId, eventType, null);
    }

    @Override
    public void logEvent(final String eventName, final EventType eventType, final Map<String, String> params) {
        bindServiceIfNeeded();
        // Fields are copied into the parcel inside the runnable, so any changes the caller makes
        // to params before it runs are included.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    AnalyticsService.EventParcel eventParcel = new AnalyticsService.EventParcel();
                    eventParcel.eventName = eventName;
                    eventParcel.eventType = eventType;
                    eventParcel.params = params;

                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    // Stored under "key_event" with code 4, which the service reads back after
                    // setting EventParcel's class loader.
                    bundle.putParcelable("key_event", eventParcel);
                    message.what = 4;
                    message.setData(bundle);
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, EventType.ACTION, params);
    }

    @Override
    public void logMonitorEvent(String eventName) {

    }

    @Override
    public void logMonitorEvent(String eventName, Map<String, String> params) {

    }

    @Override
    public void onKillProcess() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the service's binder and releases ThreadManager, so runnables posted while binding
        // now run and find the Messenger.
        messenger = new Messenger(service);
        connecting = false;
        ThreadManager.getInstance().resume();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A runnable that runs while this is null skips its send.
        messenger = null;
    }

    @Override
    public void setAbCodes(String abCode) {
    }

    @Override
    public void setLocation(double lat, double lng) {
    }

    @Override
    public void setStartSource(String campaignSource, String campaignMedium, String campaignName, String campaignTerm) {
    }

    @Override
    public boolean setStartSource(Uri uri) {
        return false;
    }

    @Override
    public void setUserId(final String userId) {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        Bundle bundle = new Bundle();
                        // Sent as code 7 with the id under "key_user_id", and a null id is passed
                        // through to AnalyticsAgent.setUserId.
                        bundle.putString("key_user_id", userId);
                        Message message = Message.obtain();
                        message.what = 7;
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void startH5Page(String pageUrl) {
        Message message = Message.obtain();
        message.what = 31;
        // The URL goes in obj rather than in a Bundle, and the service reads codes 31 and 32 by
        // casting obj to String.
        message.obj = pageUrl;
        sendMessage(message);
    }

    @Override
    public void startPage(final String pageId) {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        Bundle bundle = new Bundle();
                        // Codes 5 and 6 carry the page id under "key_page_id" for startPage and
                        // stopPage.
                        bundle.putString("key_page_id", pageId);
                        Message message = Message.obtain();
                        message.what = 5;
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void stopH5Page(String pageUrl) {
        Message message = Message.obtain();
        message.what = 32;
        message.obj = pageUrl;
        sendMessage(message);
    }

    @Override
    public void stopLastH5Page() {
        Message message = Message.obtain();
        message.what = 33;
        // Code 33 carries no payload.
        sendMessage(message);
    }

    @Override
    public void stopPage(final String pageId) {
        bindServiceIfNeeded();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (messenger != null) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_page_id", pageId);
                        Message message = Message.obtain();
                        message.what = 6;
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void turnOffPermissions(Permission... permissions) {

    }

    @Override
    public void turnOnPermissions(Permission... permissions) {

    }
}

/*
 * Bound service that receives analytics calls as Messenger messages and replays them on
 * AnalyticsAgent. onCreate builds a Handler on the ThreadManager looper and onBind wraps it in a
 * Messenger, so every message is handled on that looper's thread. The what codes and bundle keys
 * must match those written by the sender, and EventParcel carries a logged event through a Bundle.
 */
package com.renvozo.library.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsService extends Service implements Handler.Callback {
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Messenger, but all of them wrap the same handler, so messages from
        // every client land in one queue.
        return new Messenger(handler).getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(ThreadManager.getInstance().getLooper(), this);
    }

    @WorkerThread
    @Override
    public boolean handleMessage(Message msg) {
        // Codes 0 to 3 are lifecycle notices with no payload, codes 4 to 7 read a Bundle, and
        // codes 31 to 33 read a String from obj; an unknown code is ignored.
        switch (msg.what) {
            case 0:
                AnalyticsAgent.notifyActivityCreated();
                break;
            case 1:
                AnalyticsAgent.notifyActivityStarted();
                break;
            case 2:
                AnalyticsAgent.notifyActivityStopped();
                break;
            case 3:
                AnalyticsAgent.notifyActivityDestroyed();
                break;
            case 4:
                // The Bundle must know EventParcel's class loader before getParcelable can rebuild
                // it, and a missing parcel skips the log.
                msg.getData().setClassLoader(EventParcel.class.getClassLoader());
                EventParcel parcel = msg.getData().getParcelable("key_event");
                if (parcel != null) {
                    AnalyticsAgent.logEvent(parcel.eventName, parcel.eventType, parcel.params);
                }
                break;
            case 5:
                AnalyticsAgent.startPage(msg.getData().getString("key_page_id"));
                break;
            case 6:
                AnalyticsAgent.stopPage(msg.getData().getString("key_page_id"));
                break;
            case 7:
                AnalyticsAgent.setUserId(msg.getData().getString("key_user_id"));
                break;
            case 31:
                AnalyticsAgent.startH5Page(msg.obj != null ? ((String) msg.obj) : null);
                break;
            case 32:
                AnalyticsAgent.stopH5Page(msg.obj != null ? ((String) msg.obj) : null);
                break;
            case 33:
                AnalyticsAgent.stopLastH5Page();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    public static class EventParcel implements Parcelable {
        public String eventName;
        public EventType eventType;
        public Map<String, String> params;

        public EventParcel() {
        }

        /**
         * Fields are read in the order writeToParcel writes them: the name, then the type, then
         * the map into a fresh HashMap.
         */
        protected EventParcel(Parcel in) {
            eventName = in.readString();
            eventType = in.readParcelable(EventType.class.getClassLoader());
            params = new HashMap<>();
            in.readMap(params, HashMap.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eventName);
            dest.writeParcelable(eventType, 0);
            dest.writeMap(params);
        }

        public static final Creator<EventParcel> CREATOR = new Creator<EventParcel>() {
            @Override
            public EventParcel createFromParcel(Parcel in) {
                return new EventParcel(in);
            }

            @Override
            public EventParcel[] newArray(int size) {
                return new EventParcel[size];
            }
        };
    }
}

/*
 * Records custom events in the analytics database for the current session and tells registered
 * observers about each attempt. logEvent copies the parameters on the caller's thread, then posts
 * the checks, insertion and notification to the thread manager. onSessionStarted sets the session
 * and reloads the allowed debug event ids; session stop and app pause, stop and destroy give any
 * timer events their durations, write them back and clear the session. An event is dropped with a
 * warning when it has no id, no session, a time before the session start, a running timer of the
 * same id, no type, or is a DEBUG event outside the allowed list.
 */
package com.renvozo.library.analytics.data.event;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.EventType;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.session.SessionObserver;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.entity.EventEntity;
import com.renvozo.library.analytics.entity.Param;
import com.renvozo.library.analytics.entity.SessionEntity;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class EventCollector extends EventNotifier implements SessionObserver {
    private SdkConfig context;
    private volatile AtomicReference<SessionEntity> session = new AtomicReference<SessionEntity>(null);
    /**
     * Events whose timing is still open; logEvent rejects ids found here and stopAllTimers closes
     * and empties the list.
     */
    private List<EventEntity> timerEvents = new ArrayList<>();
    /**
     * Event ids allowed for DEBUG events, reloaded on each session start; while null every DEBUG
     * event is rejected.
     */
    private List<String> debugWhitelist;

    public EventCollector(SdkConfig context) {
        this.context = context;
    }

    /**
     * Linear search returning the first timer event with a matching id, or null for a null id or
     * no match.
     */
    private EventEntity findTimerEvent(String eventId) {
        if (eventId == null) {
            return null;
        }

        EventEntity result = null;
        for (EventEntity timerEvent : timerEvents) {
            if (timerEvent.eventId.equals(eventId)) {
                result = timerEvent;
                break;
            }
        }

        return result;
    }

    private boolean flushTimerEvents(SessionEntity session) {
        if (session == null) {
            return false;
        }

        boolean result = false;
        AnalyticsDatabaseHelper mDatabase = AnalyticsDatabaseHelper.getInstance();

        for (EventEntity event : timerEvents) {
            // Duration in seconds from event start to session end; for example, a start at 1000 ms
            // and an end at 4500 ms gives 3.5.
            event.duration = (session.endTime - event.startTime) / 1000d;
        }

        // The batch update's result decides whether stopAllTimers empties the list.
        result = mDatabase.updateEvents(timerEvents);
        return result;
    }

    private void stopAllTimers() {
        SessionEntity session = this.session.get();
        // Timers are cleared only when a session exists and the update succeeded; otherwise they
        // stay in the list.
        if (session != null && flushTimerEvents(session)) {
            LogUtils.DebugLogger.debug(context, "EventCollector", "Stop all timer events: " + timerEvents);
            LogUtils.DebugLogger.writeLogToFile(context, "Stop all timer events: " + timerEvents);
            LogUtils.DebugLogger.showToast(context, "Stop all timer events");
            timerEvents.clear();
        }
    }


    @Override
    @WorkerThread
    public void onSessionStarted(SessionEntity session) {
        this.session.set(session);
        debugWhitelist = AnalyticsDatabaseHelper.getInstance().queryEventTypes();
    }

    public void logEvent(String eventId, EventType eventType, Map<String, String> params) {
        synchronized (this) {
            // Copied before posting so later changes to the caller's map cannot reach the queued
            // event; an empty map becomes null.
            final Map<String, String> safeParams = (params == null || params.isEmpty()) ? null : Collections.unmodifiableMap(new HashMap<String, String>(params));
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Read inside the task, so the session current when the task runs, not when
                    // logEvent was called, owns the event.
                    SessionEntity session = EventCollector.this.session.get();
                    if (TextUtils.isEmpty(eventId)) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log event, because event id is null or empty.");
                        return;
                    }

                    if (session == null) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log Event[" + eventId + "], because session is null.");
                        return;
                    }

                    // Compares wall-clock time, so a clock reading earlier than the session start
                    // drops the event.
                    if (System.currentTimeMillis() < session.startTime) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log Event[" + eventId + "], because event.start_time < session.start_time.");
                        return;
                    }

                    if (findTimerEvent(eventId) != null) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log Event[" + eventId + "], because it is a timer event, you must stop it first.");
                        return;
                    }

                    if (eventType == null) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log Event[" + eventId + "], because event type is null.");
                        return;
                    }

                    if (eventType == EventType.DEBUG && (debugWhitelist == null
                            || !debugWhitelist.contains(eventId))) {
                        LogUtils.DebugLogger.warn(context, "EventCollector",
                                "Failed to log Event[" + eventId + "], because this debug event is not allow to collect.");
                        return;
                    }
                    // A plain event is instantaneous: end time equals start time and duration is
                    // zero.
                    EventEntity event = new EventEntity();
                    event.sessionId = session.sessionId;
                    event.eventId = eventId;
                    event.startTime = System.currentTimeMillis();
                    event.endTime = event.startTime;
                    event.duration = 0;
                    event.eventType = eventType.toString();
                    if (safeParams != null) {
                        for (Map.Entry<String, String> param : safeParams.entrySet()) {
                            Param item = new Param();
                            item.name = param.getKey();
                            item.value = param.getValue();
                            event.params.add(item);
                        }
                    }

                    AnalyticsDatabaseHelper mDatabase = AnalyticsDatabaseHelper.getInstance();
                    // A return of -1 is treated as a failed insert; observers are still notified,
                    // with inserted set to false.
                    boolean inserted = mDatabase.insertEvent(event) != -1;
                    if (inserted) {
                        LogUtils.DebugLogger.debug(context, "EventCollector", "Log a new event: EventId=" + eventId + ", Params=" + safeParams);
                        LogUtils.DebugLogger.writeLogToFile(context, "Log a new event: EventId=" + eventId + ", Params=" + safeParams);
                        LogUtils.DebugLogger.showToast(context, "Log a new event: EventId=" + eventId + ", Params=" + safeParams);
                    }
                    // Activating right before notifying lets this notifyObservers call reach the
                    // observers, since notifying clears the flag again.
                    activate();
                    notifyObservers(eventId, safeParams, inserted);
                }
            });
        }
    }

    @Override
    @WorkerThread
    public void onSessionStopped() {
        stopAllTimers();
        // Timers are stopped before the session is cleared because flushTimerEvents needs the
        // session's end time.
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppPaused() {
        stopAllTimers();
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppStopped() {
        stopAllTimers();
        this.session.set(null);
    }

    @Override
    @MainThread
    public void onAppDestroyed() {
        stopAllTimers();
        this.session.set(null);
    }
}

/*
 * Keeps a de-duplicated list of event observers and delivers an event only while an active flag is
 * set, clearing the flag on delivery. Subclasses call activate before notifyObservers; a second
 * notify without a new activate delivers nothing.
 */
package com.renvozo.library.analytics.data.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class EventNotifier {

    List<EventObserver> observers = new ArrayList<>();
    boolean active = false;

    protected void deactivate() {
        active = false;
    }


    public void addObserver(EventObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    // Observers are notified only if the notifier was activated; notifying deactivates it again.
    public void notifyObservers(String eventId, Map<String, String> params, boolean inserted) {
        EventObserver[] observers = null;
        synchronized (this) {
            if (isActive()) {
                deactivate();
                // The list is copied under the lock and callbacks run outside it, so observers can
                // register during delivery without a concurrent modification.
                observers = new EventObserver[this.observers.size()];
                this.observers.toArray(observers);
            }
        }

        if (observers != null) {
            for (EventObserver observer : observers) {
                observer.onEvent(this, eventId, params, inserted);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    protected void activate() {
        active = true;
    }
}

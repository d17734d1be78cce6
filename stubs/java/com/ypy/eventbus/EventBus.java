// Stand-in for the repackaged greenrobot EventBus (com.ypy.eventbus): hands every call on to the
// served de.greenrobot.event.EventBus 2.4.0 (same onEvent* naming convention).
package com.ypy.eventbus;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}

// Stands in for AndroidEventBus's org.simple.eventbus.EventBus (not served by any registry here):
// register/unregister objects, and post(event, tag) calls, on the main thread, each registered
// @Subscriber method with that tag whose single parameter accepts the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Always delivers on the main thread, whereas AndroidEventBus follows each subscriber's
     * ThreadMode (MAIN, POST or ASYNC).
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event, tag);
        else new Handler(Looper.getMainLooper()).post(() -> deliver(event, tag));
    }

    private void deliver(Object event, String tag) {
        for (Object s : subscribers) {
            for (Method m : s.getClass().getMethods()) {
                Subscriber a = m.getAnnotation(Subscriber.class);
                Class<?>[] p = m.getParameterTypes();
                if (a == null || !a.tag().equals(tag) || p.length != 1 || !p[0].isInstance(event)) continue;
                try {
                    m.invoke(s, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

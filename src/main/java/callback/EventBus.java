package callback;

import app.pay.PayRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered listeners and hands each posted request to those that are of the request's
 * target class or a subclass (all of them when it names none), on the poster's thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(OnEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(OnEventListener listener) {
        listeners.remove(listener);
    }

    public void post(PayRequest request) {
        String target = request.getTo() == null ? null : request.getTo().getClassName();
        for (OnEventListener l : listeners) {
            if (target == null || isOf(l.getClass(), target)) {
                l.onCallbackEvent(request);
            }
        }
    }

    private static boolean isOf(Class<?> c, String className) {
        for (; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

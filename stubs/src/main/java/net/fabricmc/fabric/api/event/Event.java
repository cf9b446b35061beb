// Stand-in for Fabric API's Event: listeners registered by mods, called by the host through the
// invoker. The stand-in server clears every event when it starts, as a new process would have none.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** invokerFactory turns the live listener list into one listener that calls them all. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    public static void clearAll() {
        synchronized (ALL) {
            ALL.forEach(event -> event.listeners.clear());
        }
    }
}

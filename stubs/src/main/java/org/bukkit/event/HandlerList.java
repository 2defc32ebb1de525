// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The handlers registered for one event class. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<RegisteredHandler> handlers = new ArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /** Kept from LOWEST to MONITOR; within one priority, in registration order (the sort is stable). */
    public void register(Object owner, Listener listener, Method method, EventHandler annotation) {
        method.setAccessible(true);
        handlers.add(new RegisteredHandler(owner, listener, method, annotation));
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    /** A handler with ignoreCancelled is skipped once an earlier one has cancelled the event. */
    public void call(Event event) {
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    public static void unregisterAll(Object owner) {
        for (HandlerList list : ALL) {
            list.handlers.removeIf(handler -> handler.owner() == owner);
        }
    }

    private record RegisteredHandler(Object owner, Listener listener, Method method, EventHandler annotation) {
    }
}

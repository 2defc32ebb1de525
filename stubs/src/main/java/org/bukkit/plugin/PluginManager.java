// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    /** Each @EventHandler method joins the HandlerList of the event class it takes. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null) {
                continue;
            }
            try {
                HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                handlers.register(plugin, listener, method, annotation);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException("No handler list for " + method, exception);
            }
        }
    }

    public void callEvent(Event event) {
        event.getHandlers().call(event);
    }
}

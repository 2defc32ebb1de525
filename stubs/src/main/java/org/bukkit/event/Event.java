// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}

// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}

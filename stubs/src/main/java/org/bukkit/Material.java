// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit;

public enum Material {
    AIR, CHEST, TRAPPED_CHEST, HOPPER, STONE, DIRT, DIAMOND, BREAD;

    public boolean isAir() {
        return this == AIR;
    }
}

package com.example.privatequestchest.util;

import org.bukkit.Location;

public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * One key per block, from the world name and block coordinates, so a chest block and its
     * inventory give the same key. A location without a world uses "unknown", as storage does.
     */
    public static String toKey(Location location) {
        String world = location.getWorld() == null ? "unknown" : location.getWorld().getName();
        return world + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }
}

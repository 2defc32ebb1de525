// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}

// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

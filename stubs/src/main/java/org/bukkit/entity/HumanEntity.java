// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends CommandSender {
    private final UUID uniqueId;
    private final Inventory ownInventory;
    private InventoryView openInventory;

    public HumanEntity(String name, PrintStream out) {
        super(name, out);
        // Derived from the name, so a player keeps the same id across restarts.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.ownInventory = new Inventory(null, 36, name, null);
        this.openInventory = new InventoryView(ownInventory);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        out.println("[" + getName() + "] opens " + inventory);
        return openInventory;
    }

    /** Never null: with nothing open, the top inventory is the player's own. */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /** Fires an InventoryCloseEvent for what is open, then falls back to the player's own inventory. */
    public void closeInventory() {
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory.getTopInventory()));
        openInventory = new InventoryView(ownInventory);
    }
}

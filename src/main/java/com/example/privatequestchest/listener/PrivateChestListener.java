/*
 * Replaces the vanilla behaviour of chests that PrivateChestManager has registered, looking each
 * one up by block location. A right-click gives the player the inventory returned by
 * openPrivateChest instead of the block's own. Closing any inventory held by a
 * PrivateChestInventoryHolder passes the player, its chest key and its contents back to
 * handleInventoryClose. Item moves into or out of a registered block inventory are cancelled.
 * Breaking a registered block needs privatequestchest.break and unregisters it.
 */
package com.example.privatequestchest.listener;

import com.example.privatequestchest.PrivateQuestChestPlugin;
import com.example.privatequestchest.manager.PrivateChestManager;
import com.example.privatequestchest.model.PrivateChestDefinition;
import com.example.privatequestchest.model.PrivateChestInventoryHolder;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class PrivateChestListener implements Listener {

    private final PrivateQuestChestPlugin plugin;
    private final PrivateChestManager privateChestManager;

    public PrivateChestListener(PrivateQuestChestPlugin plugin, PrivateChestManager privateChestManager) {
        this.plugin = plugin;
        this.privateChestManager = privateChestManager;
    }

    /**
     * If another handler has already cancelled this click, no private inventory is opened.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChestOpen(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND
                || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }

        Location location = block.getLocation();
        PrivateChestDefinition definition = privateChestManager.getChest(location);
        // Blocks that are not registered are left to vanilla handling.
        if (definition == null) {
            return;
        }

        // The event is cancelled before the permission check, so a player without
        // privatequestchest.use cannot open the physical chest either.
        event.setCancelled(true);
        Player player = event.getPlayer();

        if (!player.hasPermission("privatequestchest.use")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this chest.");
            return;
        }

        Inventory inventory = privateChestManager.openPrivateChest(player, definition);
        player.openInventory(inventory);
    }

    /**
     * MONITOR runs after every other priority. InventoryCloseEvent cannot be cancelled, so
     * ignoreCancelled is not needed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        // Passing false asks for the holder without taking a block-state snapshot.
        InventoryHolder holder = inventory.getHolder(false);

        // Only inventories built with PrivateChestInventoryHolder are passed on; every other
        // inventory closes normally.
        if (!(holder instanceof PrivateChestInventoryHolder privateHolder)) {
            return;
        }

        // Closers that are not Player instances are ignored, because handleInventoryClose takes a
        // Player.
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        privateChestManager.handleInventoryClose(player, privateHolder.getChestKey(), inventory);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        Inventory source = event.getSource();
        Inventory destination = event.getDestination();

        // Blocking both directions means hoppers and similar blocks can neither drain the physical
        // chest nor fill it.
        if (isProtectedPhysicalChest(source) || isProtectedPhysicalChest(destination)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        PrivateChestDefinition definition = privateChestManager.getChest(block.getLocation());
        if (definition == null) {
            return;
        }

        // Without the permission, the break is cancelled and the chest stays registered.
        if (!event.getPlayer().hasPermission("privatequestchest.break")) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + "You cannot break this private quest chest.");
            return;
        }

        // The break itself goes ahead, so any items still in the physical chest drop as they would
        // from a normal chest.
        privateChestManager.unregisterChest(block.getLocation());
        event.getPlayer().sendMessage(ChatColor.YELLOW + "Private quest chest removed. Stored player contents were deleted.");

        if (plugin.getConfig().getBoolean("messages.log-admin-actions", true)) {
            plugin.getLogger().info(event.getPlayer().getName() + " removed private chest by breaking it at " + block.getLocation());
        }
    }

    private boolean isProtectedPhysicalChest(Inventory inventory) {
        // Inventories with no block location give null and count as unprotected.
        Location location = inventory.getLocation();
        return location != null && privateChestManager.isRegistered(location);
    }
}

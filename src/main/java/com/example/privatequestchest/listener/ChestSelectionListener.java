/*
 * Turns a selecting admin's next main-hand right-click on a chest into a register or unregister
 * toggle. A click on any other block is cancelled but leaves selection on. A click on a chest ends
 * selection before any further check, so a rejected double chest needs another /privatechest
 * select. A chest that is already registered is unregistered. Otherwise its current contents are
 * deep-copied as the default template and passed to PrivateChestManager along with the location
 * and inventory size. The physical inventory is then cleared if the config allows it.
 */
package com.example.privatequestchest.listener;

import com.example.privatequestchest.PrivateQuestChestPlugin;
import com.example.privatequestchest.manager.PrivateChestManager;
import com.example.privatequestchest.manager.SelectionManager;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class ChestSelectionListener implements Listener {

    private final PrivateQuestChestPlugin plugin;
    private final SelectionManager selectionManager;
    private final PrivateChestManager privateChestManager;

    public ChestSelectionListener(
            PrivateQuestChestPlugin plugin,
            SelectionManager selectionManager,
            PrivateChestManager privateChestManager
    ) {
        this.plugin = plugin;
        this.selectionManager = selectionManager;
        this.privateChestManager = privateChestManager;
    }

    /**
     * ignoreCancelled skips clicks that another handler has already cancelled. Bukkit fires a
     * right-click once per hand, so the HAND check stops it from being handled twice.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND
                || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        if (!selectionManager.isSelecting(player.getUniqueId())) {
            return;
        }

        Block clicked = event.getClickedBlock();
        // Cancelling stops the block's normal use, and returning before disableSelection lets the
        // admin try again without re-entering the command.
        if (clicked == null || !isChest(clicked.getType())) {
            player.sendMessage(ChatColor.RED + "That is not a chest.");
            event.setCancelled(true);
            return;
        }

        // Cancelling keeps the physical chest GUI from opening. Selection ends here even if the
        // double-chest check below rejects the click.
        event.setCancelled(true);
        selectionManager.disableSelection(player.getUniqueId());

        // The cast depends on isChest having limited the block to CHEST or TRAPPED_CHEST, whose
        // block data is the Chest type.
        Chest chestData = (Chest) clicked.getBlockData();
        // Either half of a double chest reports LEFT or RIGHT, so only SINGLE passes.
        if (chestData.getType() != Chest.Type.SINGLE) {
            player.sendMessage(ChatColor.RED + "Double chests are not supported. Use a single chest.");
            return;
        }

        // Unregistering skips the container and contents checks below.
        if (privateChestManager.isRegistered(clicked.getLocation())) {
            privateChestManager.unregisterChest(clicked.getLocation());
            player.sendMessage(ChatColor.YELLOW + "Chest unregistered. It is now a normal chest again.");
            // When the key is missing from the config, logging defaults to on.
            if (plugin.getConfig().getBoolean("messages.log-admin-actions", true)) {
                plugin.getLogger().info(player.getName() + " unregistered private chest at " + clicked.getLocation());
            }
            return;
        }

        BlockState state = clicked.getState();
        if (!(state instanceof Container container)) {
            player.sendMessage(ChatColor.RED + "That block is not a supported container chest.");
            return;
        }

        // The template gets its own ItemStack objects, separate from the block's inventory, so
        // clearing that inventory below cannot empty the saved defaults. The size passed along is
        // the inventory's slot count, for example 27 for a single chest.
        ItemStack[] templateContents = cloneContents(container.getInventory().getContents());
        privateChestManager.registerChest(clicked.getLocation(), container.getInventory().getSize(), templateContents);

        if (plugin.getConfig().getBoolean("physical-chest.clear-after-registration", true)) {
            container.getInventory().clear();
            // force=true writes the state back, and applyPhysics=false skips neighbour block
            // updates.
            container.update(true, false);
        }

        player.sendMessage(ChatColor.GREEN + "Chest registered as a private quest chest.");
        // The extra notice appears only when at least one slot held a non-air item.
        if (containsItems(templateContents)) {
            player.sendMessage(ChatColor.GRAY + "Existing chest contents were saved as the default private inventory for every player.");
        }

        if (plugin.getConfig().getBoolean("messages.log-admin-actions", true)) {
            plugin.getLogger().info(player.getName() + " registered private chest at " + clicked.getLocation());
        }
    }

    private boolean isChest(Material material) {
        return material == Material.CHEST || material == Material.TRAPPED_CHEST;
    }

    /**
     * The copy keeps the same length and slot positions; empty (null) slots stay null.
     */
    private ItemStack[] cloneContents(ItemStack[] contents) {
        ItemStack[] clone = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            clone[i] = contents[i] == null ? null : contents[i].clone();
        }
        return clone;
    }

    private boolean containsItems(ItemStack[] contents) {
        for (ItemStack item : contents) {
            // An empty slot can be null or an air stack, so both count as empty.
            if (item != null && !item.getType().isAir()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Gives each player their own copy of the contents of registered chests, keeping the chest
 * definitions in a cache backed by SQLiteStorage. openPrivateChest loads the player's saved
 * contents, or the chest's template when the player has none. It opens an inventory tagged with a
 * PrivateChestInventoryHolder and records a session holding a snapshot of those contents.
 * handleInventoryClose must follow for the same player: it saves the final contents and fires
 * deposit and withdraw events computed by diffing them against the snapshot. flushOpenSessions
 * runs that close path for every player still viewing a private chest.
 */
package com.example.privatequestchest.manager;

import com.example.privatequestchest.PrivateQuestChestPlugin;
import com.example.privatequestchest.event.PrivateChestDepositEvent;
import com.example.privatequestchest.event.PrivateChestWithdrawEvent;
import com.example.privatequestchest.model.ChestSession;
import com.example.privatequestchest.model.PrivateChestDefinition;
import com.example.privatequestchest.model.PrivateChestInventoryHolder;
import com.example.privatequestchest.storage.SQLiteStorage;
import com.example.privatequestchest.util.InventoryDiffUtil;
import com.example.privatequestchest.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class PrivateChestManager {
    private final PrivateQuestChestPlugin plugin;
    private final SQLiteStorage storage;

    /**
     * Keyed by LocationUtil.toKey of the chest block, the same key used for every storage row of
     * that chest.
     */
    private final Map<String, PrivateChestDefinition> chestsByKey = new ConcurrentHashMap<>();
    /**
     * At most one session per player UUID, so opening a second private chest replaces the first
     * player's pending session.
     */
    private final Map<UUID, ChestSession> openSessions = new HashMap<>();

    public PrivateChestManager(PrivateQuestChestPlugin plugin, SQLiteStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /**
     * Clears before copying, so chests no longer in the database drop out of the cache; if storage
     * fails to read, it returns an empty map and the cache ends up empty.
     */
    public void loadChestDefinitions() {
        chestsByKey.clear();
        chestsByKey.putAll(storage.loadChestDefinitions());
    }

    /**
     * Re-registering an existing location overwrites both the definition (the storage insert
     * updates on conflict) and the template rows; templateContents must not be null because
     * cloneContents reads its length.
     */
    public void registerChest(Location location, int size, ItemStack[] templateContents) {
        String chestKey = LocationUtil.toKey(location);
        PrivateChestDefinition definition = new PrivateChestDefinition(chestKey, size);
        chestsByKey.put(chestKey, definition);
        storage.saveChestDefinition(location, definition);
        storage.saveChestTemplate(chestKey, cloneContents(templateContents));
    }

    /**
     * Storage deletes every item row for the key, including all players' saved contents and the
     * template, along with the definition.
     */
    public void unregisterChest(Location location) {
        String chestKey = LocationUtil.toKey(location);
        chestsByKey.remove(chestKey);
        storage.deleteChest(chestKey);
    }

    public boolean isRegistered(Location location) {
        return chestsByKey.containsKey(LocationUtil.toKey(location));
    }

    public PrivateChestDefinition getChest(Location location) {
        return chestsByKey.get(LocationUtil.toKey(location));
    }

    public int getRegisteredChestCount() {
        return chestsByKey.size();
    }

    public int getOpenSessionCount() {
        return openSessions.size();
    }

    /**
     * The returned array always has definition.size() slots, so it fits the created inventory; the
     * session snapshot is a separate clone, so edits in the open inventory do not change the diff
     * baseline.
     */
    public Inventory openPrivateChest(Player player, PrivateChestDefinition definition) {
        PrivateChestInventoryHolder holder = new PrivateChestInventoryHolder(definition.chestKey(), player.getUniqueId());
        Inventory inventory = Bukkit.createInventory(holder, definition.size(),
                plugin.getConfig().getString("inventory.title", "Private Chest"));

        ItemStack[] contents = storage.loadPlayerChestContents(definition.chestKey(), player.getUniqueId(), definition.size());
        inventory.setContents(contents);

        openSessions.put(player.getUniqueId(), new ChestSession(definition.chestKey(), cloneContents(contents)));
        return inventory;
    }

    public void handleInventoryClose(Player player, String chestKey, Inventory inventory) {
        // The session is removed before checking, so it is handled once; if the closed chest's key
        // differs from the session's, the session is dropped and nothing is saved.
        ChestSession session = openSessions.remove(player.getUniqueId());
        if (session == null || !session.chestKey().equals(chestKey)) {
            return;
        }

        ItemStack[] finalContents = cloneContents(inventory.getContents());
        storage.savePlayerChestContents(chestKey, player.getUniqueId(), finalContents);

        // Events are fired only after the save, and their results are never read, so listeners
        // cannot change what was stored.
        InventoryDiffUtil.InventoryDelta delta = InventoryDiffUtil.diff(session.initialContents(), finalContents);
        for (ItemStack deposited : delta.deposited()) {
            PrivateChestDepositEvent depositEvent = new PrivateChestDepositEvent(player, chestKey, deposited);
            Bukkit.getPluginManager().callEvent(depositEvent);
            // The config is read for each item; logging is off unless the option is set.
            if (plugin.getConfig().getBoolean("messages.log-item-transfers", false)) {
                plugin.getLogger().info(player.getName() + " deposited " + deposited.getAmount() + "x " + deposited.getType() + " into private chest " + chestKey);
            }
        }

        for (ItemStack withdrawn : delta.withdrawn()) {
            PrivateChestWithdrawEvent withdrawEvent = new PrivateChestWithdrawEvent(player, chestKey, withdrawn);
            Bukkit.getPluginManager().callEvent(withdrawEvent);
            if (plugin.getConfig().getBoolean("messages.log-item-transfers", false)) {
                plugin.getLogger().info(player.getName() + " withdrew " + withdrawn.getAmount() + "x " + withdrawn.getType() + " from private chest " + chestKey);
            }
        }
    }

    /**
     * Saves each online player whose top inventory belongs to a private chest, then clears any
     * sessions left over without saving them.
     */
    public void flushOpenSessions() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder(false) instanceof PrivateChestInventoryHolder holder) {
                handleInventoryClose(player, holder.getChestKey(), player.getOpenInventory().getTopInventory());
            }
        }
        openSessions.clear();
    }

    /**
     * Keeps null slots as null and clones the rest, so the copy shares no ItemStack objects with
     * the source array.
     */
    private ItemStack[] cloneContents(ItemStack[] contents) {
        ItemStack[] clone = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            clone[i] = contents[i] == null ? null : contents[i].clone();
        }
        return clone;
    }
}

/*
 * Tags an inventory as one player's view of a private chest, holding the chest key and viewer UUID
 * that the manager reads back on close.
 */
package com.example.privatequestchest.model;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class PrivateChestInventoryHolder implements InventoryHolder {
    private final String chestKey;
    private final UUID playerId;

    public PrivateChestInventoryHolder(String chestKey, UUID playerId) {
        this.chestKey = chestKey;
        this.playerId = playerId;
    }

    public String getChestKey() {
        return chestKey;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * Holds no inventory reference, so it returns null.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}

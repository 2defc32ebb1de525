/*
 * Custom Bukkit event that carries the player, the chest key and an item stack for a deposit. The
 * stack is cloned when the event is built and again on every getItemStack call, so handlers cannot
 * change the stored copy. The static HANDLERS list, exposed through getHandlerList, is what Bukkit
 * needs before listeners can register for a custom event.
 */
package com.example.privatequestchest.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public final class PrivateChestDepositEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String chestKey;
    private final ItemStack itemStack;

    public PrivateChestDepositEvent(Player player, String chestKey, ItemStack itemStack) {
        this.player = player;
        this.chestKey = chestKey;
        // A null item stack throws NullPointerException here.
        this.itemStack = itemStack.clone();
    }

    public Player getPlayer() {
        return player;
    }

    public String getChestKey() {
        return chestKey;
    }

    public ItemStack getItemStack() {
        return itemStack.clone();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

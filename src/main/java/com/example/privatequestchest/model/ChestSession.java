/*
 * A chest key paired with the contents snapshot taken when a player opened it.
 */
package com.example.privatequestchest.model;

import org.bukkit.inventory.ItemStack;

public record ChestSession(String chestKey, ItemStack[] initialContents) {
}

// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Location;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final Location location;
    private final ItemStack[] contents;

    /** location is null for an inventory that belongs to no block, such as one a plugin creates. */
    public Inventory(InventoryHolder holder, int size, String title, Location location) {
        this.holder = holder;
        this.title = title;
        this.location = location;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder(boolean useSnapshot) {
        return holder;
    }

    public Location getLocation() {
        return location;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Slots beyond the given array are emptied. */
    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) {
            throw new IllegalArgumentException("Too many items for an inventory of " + contents.length);
        }
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = slot < items.length ? items[slot] : null;
        }
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    /** The title, size and non-empty slots, as the stand-in server prints them. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title + " (" + contents.length + " slots):");
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && !contents[slot].getType().isAir()) {
                text.append(' ').append(slot).append(':').append(contents[slot]);
            }
        }
        return text.toString();
    }
}

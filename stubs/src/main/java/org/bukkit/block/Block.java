// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.inventory.Inventory;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    private Chest.Type chestType = Chest.Type.SINGLE;
    private Inventory inventory;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    /** Places a block: a chest gets an empty 27-slot inventory, a hopper 5 slots, anything else none. */
    public void setType(Material type, Chest.Type chestType) {
        this.type = type;
        this.chestType = chestType;
        int size = type == Material.HOPPER ? 5 : isChest() ? 27 : 0;
        this.inventory = size == 0 ? null : new Inventory(null, size, type.name(), location);
    }

    /** The live inventory of a chest or hopper block, else null. */
    public Inventory getInventory() {
        return inventory;
    }

    public BlockData getBlockData() {
        return isChest() ? new Chest(chestType) : new BlockData();
    }

    /** A snapshot: changes to a container's inventory reach the block through update. */
    public BlockState getState() {
        return inventory == null ? new BlockState(this) : new Container(this, inventory);
    }

    private boolean isChest() {
        return type == Material.CHEST || type == Material.TRAPPED_CHEST;
    }
}

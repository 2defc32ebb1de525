// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    private final Inventory blockInventory;
    private final Inventory inventory;

    public Container(Block block, Inventory blockInventory) {
        super(block);
        this.blockInventory = blockInventory;
        this.inventory = new Inventory(null, blockInventory.getSize(), type.name(), blockInventory.getLocation());
        inventory.setContents(blockInventory.getContents());
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Writes the snapshot's contents to the block; unless forced, only while the block is still of the same type. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != type) {
            return false;
        }
        blockInventory.setContents(inventory.getContents());
        return true;
    }
}

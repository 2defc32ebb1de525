// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    protected final Block block;
    protected final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }
}

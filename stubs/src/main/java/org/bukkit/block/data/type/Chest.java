// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public class Chest extends BlockData {
    private final Type type;

    public Chest(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        SINGLE, LEFT, RIGHT
    }
}

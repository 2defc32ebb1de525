// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.block.data;

public class BlockData {
}

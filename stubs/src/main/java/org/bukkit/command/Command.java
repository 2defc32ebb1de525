// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.command;

public class Command {
}

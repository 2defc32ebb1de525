// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
    private final String name;
    protected final PrintStream out;

    public CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    /** Printed as [NAME] text, colour codes stripped. */
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }
}

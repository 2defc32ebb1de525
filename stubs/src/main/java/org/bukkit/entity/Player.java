// Stand-in of the server API, for building and trying the plugin here.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class Player extends HumanEntity {
    private final boolean op;
    private final Map<String, String> permissionDefaults;
    private final Map<String, Boolean> permissions = new HashMap<>();

    /** permissionDefaults: each permission plugin.yml declares, with its default (true, false, op, not op). */
    public Player(String name, boolean op, PrintStream out, Map<String, String> permissionDefaults) {
        super(name, out);
        this.op = op;
        this.permissionDefaults = permissionDefaults;
    }

    /** A permission given to this player wins; else the declared default; an undeclared one is for operators. */
    public boolean hasPermission(String name) {
        Boolean given = permissions.get(name);
        if (given != null) {
            return given;
        }
        return switch (permissionDefaults.getOrDefault(name, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Stands in for a permissions plugin giving or taking one permission. */
    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }
}

// Stand-in server for trying the plugin here: it loads the plugin from plugin.yml and plays the
// server's part from console lines. A real server replaces it and the rest of stubs/.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A class driven by console lines, whereas Bukkit's Server is an interface; start, stop and run
 * take the place of the server's own plugin loading and player input.
 */
public class Server {
    private static final String USAGE = "lines: join NAME [op] | block X Y Z MATERIAL [double] | fill X Y Z SLOT MATERIAL AMOUNT"
            + " | look X Y Z | hopper X Y Z | NAME /COMMAND ARGS | NAME tab COMMAND ARGS | NAME click X Y Z"
            + " | NAME set SLOT MATERIAL AMOUNT | NAME close | NAME break X Y Z | stop";

    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console;
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new CommandSender("console", out);
    }

    /** Runs in the working folder, reading console lines from standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException exception) {
                exception.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    /** Creates the class plugin.yml names as main, with the data folder plugins/NAME/, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws Exception {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.get("default"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + " " + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), logger,
                ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        HandlerList.unregisterAll(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Typed Collection<Player>, where Bukkit's Server returns Collection<? extends Player>.
     */
    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Exact name lookup only; Bukkit's getPlayer(String) also matches a case-insensitive name
     * prefix among online players.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** One console line; a line of the wrong shape prints the usage and changes nothing. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                // Joining fires no PlayerJoinEvent here, unlike a real server, which fires one for
                // each join.
                case "join" -> players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), out, permissionDefaults));
                // double marks only this one block as a LEFT half with 27 slots; a real double
                // chest is two blocks sharing 54 slots.
                case "block" -> blockAt(words, 1).setType(Material.valueOf(words[4]),
                        words.length > 5 && words[5].equals("double") ? Chest.Type.LEFT : Chest.Type.SINGLE);
                case "fill" -> inventoryAt(words, 1).setItem(Integer.parseInt(words[4]),
                        new ItemStack(Material.valueOf(words[5]), Integer.parseInt(words[6])));
                case "look" -> out.println(inventoryAt(words, 1));
                case "hopper" -> hopper(words);
                default -> act(words);
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException exception) {
            out.println("? " + line.trim() + " (" + exception.getMessage() + ")");
            out.println(USAGE);
        }
    }

    private void act(String[] words) {
        if (words[1].startsWith("/") || words[1].equals("tab")) {
            CommandSender sender = words[0].equals("console") ? console : player(words[0]);
            boolean tab = words[1].equals("tab");
            String name = tab ? words[2] : words[1].substring(1);
            String[] args = Arrays.stream(words, tab ? 3 : 2, words.length).map(word -> word.equals("\"\"") ? "" : word).toArray(String[]::new);
            PluginCommand command = plugin.getCommand(name);
            if (command == null) {
                sender.sendMessage("Unknown command: " + name);
            } else if (tab) {
                sender.sendMessage("completions: " + command.getTabCompleter().onTabComplete(sender, command, name, args));
            } else {
                command.getExecutor().onCommand(sender, command, name, args);
            }
            return;
        }
        Player player = player(words[0]);
        switch (words[1]) {
            case "click" -> {
                Block block = blockAt(words, 2);
                PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
                pluginManager.callEvent(event);
                if (!event.isCancelled() && block.getInventory() != null) {
                    player.openInventory(block.getInventory());
                }
            }
            case "set" -> {
                int amount = Integer.parseInt(words[4]);
                player.getOpenInventory().getTopInventory().setItem(Integer.parseInt(words[2]),
                        amount == 0 ? null : new ItemStack(Material.valueOf(words[3]), amount));
            }
            case "close" -> player.closeInventory();
            // Unlike a real server, breaking drops neither the block nor its contents; setType to
            // AIR just discards the inventory.
            case "break" -> {
                Block block = blockAt(words, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    block.setType(Material.AIR, Chest.Type.SINGLE);
                    out.println(block.getLocation() + " is now AIR");
                }
            }
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    /** A hopper under the chest pulls one item of the chest's first stack, unless the move event is cancelled. */
    private void hopper(String[] words) {
        Inventory source = inventoryAt(words, 1);
        Location at = source.getLocation();
        Block below = world.getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ());
        if (below.getType() != Material.HOPPER) {
            below.setType(Material.HOPPER, Chest.Type.SINGLE);
        }
        Inventory hopper = below.getInventory();
        int slot = 0;
        while (slot < source.getSize() && source.getItem(slot) == null) {
            slot++;
        }
        if (slot == source.getSize()) {
            out.println("hopper: nothing to pull");
            return;
        }
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, hopper);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            out.println("hopper: blocked");
            return;
        }
        ItemStack stack = source.getItem(slot);
        stack.setAmount(stack.getAmount() - 1);
        if (stack.getAmount() == 0) {
            source.setItem(slot, null);
        }
        for (int target = 0; target < hopper.getSize(); target++) {
            ItemStack held = hopper.getItem(target);
            if (held == null || held.isSimilar(stack)) {
                hopper.setItem(target, new ItemStack(stack.getType(), held == null ? 1 : held.getAmount() + 1));
                break;
            }
        }
        out.println("hopper: moved 1 " + stack.getType() + "; " + hopper);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private Block blockAt(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private Inventory inventoryAt(String[] words, int from) {
        Block block = blockAt(words, from);
        if (block.getInventory() == null) {
            throw new IllegalArgumentException("no chest at " + block.getLocation());
        }
        return block.getInventory();
    }
}

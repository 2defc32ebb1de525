/*
 * Handles /privatechest for players only. Senders that are not players get an error. The first
 * argument is lowercased and dispatched to select, cancel, reload or info, and no argument or an
 * unknown one prints the help text. Select, cancel and reload require privatequestchest.admin,
 * while info has no permission check. Select and cancel only change per-player state in the
 * SelectionManager shared with ChestSelectionListener, which acts on the player's next
 * right-click. Tab completion offers the same four words, filtered by the typed prefix.
 */
package com.example.privatequestchest.command;

import com.example.privatequestchest.PrivateQuestChestPlugin;
import com.example.privatequestchest.manager.PrivateChestManager;
import com.example.privatequestchest.manager.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class PrivateChestCommand implements CommandExecutor, TabCompleter {

    private final PrivateQuestChestPlugin plugin;
    private final SelectionManager selectionManager;
    private final PrivateChestManager privateChestManager;

    public PrivateChestCommand(
            PrivateQuestChestPlugin plugin,
            SelectionManager selectionManager,
            PrivateChestManager privateChestManager
    ) {
        this.plugin = plugin;
        this.selectionManager = selectionManager;
        this.privateChestManager = privateChestManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // onCommand returns true on every path, so Bukkit never shows the usage text from
        // plugin.yml; arguments after the first are ignored.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "select" -> handleSelect(player);
            case "cancel" -> handleCancel(player);
            case "reload" -> handleReload(player);
            case "info" -> handleInfo(player);
            default -> sendHelp(player);
        }
        return true;
    }

    private void handleSelect(Player player) {
        if (!player.hasPermission("privatequestchest.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to do that.");
            return;
        }

        // Nothing happens to a chest here; the registration toggle happens when
        // ChestSelectionListener sees the player's next main-hand right-click on a block.
        selectionManager.enableSelection(player.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "Selection mode enabled. Right-click a placed chest to toggle it as a private quest chest.");
    }

    private void handleCancel(Player player) {
        if (!player.hasPermission("privatequestchest.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to do that.");
            return;
        }

        selectionManager.disableSelection(player.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "Selection mode cancelled.");
    }

    private void handleReload(Player player) {
        if (!player.hasPermission("privatequestchest.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to do that.");
            return;
        }

        // Only the config file is re-read, because loadChestDefinitions is not called here.
        // Settings that the listeners read through getConfig at use time, such as
        // messages.log-admin-actions and physical-chest.clear-after-registration, take the new
        // values straight away.
        plugin.reloadConfig();
        player.sendMessage(ChatColor.GREEN + "PrivateQuestChest config reloaded.");
    }

    /**
     * This subcommand has no permission check, so any player can see the two counts.
     */
    private void handleInfo(Player player) {
        player.sendMessage(ChatColor.GOLD + "PrivateQuestChest");
        player.sendMessage(ChatColor.GRAY + "Registered chests: " + privateChestManager.getRegisteredChestCount());
        player.sendMessage(ChatColor.GRAY + "Open sessions: " + privateChestManager.getOpenSessionCount());
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "PrivateQuestChest commands:");
        player.sendMessage(ChatColor.YELLOW + "/privatechest select" + ChatColor.GRAY + " - Toggle selection mode");
        player.sendMessage(ChatColor.YELLOW + "/privatechest cancel" + ChatColor.GRAY + " - Cancel selection mode");
        player.sendMessage(ChatColor.YELLOW + "/privatechest info" + ChatColor.GRAY + " - Show plugin info");
        player.sendMessage(ChatColor.YELLOW + "/privatechest reload" + ChatColor.GRAY + " - Reload config");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Suggestions exist only for the first argument; for later arguments the list stays empty
        // and the filter returns nothing.
        if (args.length == 1) {
            completions.add("select");
            completions.add("cancel");
            completions.add("info");
            completions.add("reload");
        }
        // Prefix filter on the lowercased input: "RE" becomes "re" and yields ["reload"], and an
        // empty prefix keeps all four options.
        return completions.stream()
                .filter(option -> option.startsWith(args[0].toLowerCase()))
                .toList();
    }
}

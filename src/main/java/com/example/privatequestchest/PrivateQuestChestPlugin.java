/*
 * Sets up the plugin on enable and tears it down on disable. On enable it writes the default
 * config, opens SQLite storage, builds the two managers and loads chest definitions. It then binds
 * one PrivateChestCommand object as both executor and tab completer, and registers two listeners
 * that share the same SelectionManager and PrivateChestManager instances. Storage has to be
 * initialized before PrivateChestManager is built on it. On disable, flushOpenSessions runs before
 * storage.close, so the store is still open while sessions are flushed.
 */
package com.example.privatequestchest;

import com.example.privatequestchest.command.PrivateChestCommand;
import com.example.privatequestchest.listener.ChestSelectionListener;
import com.example.privatequestchest.listener.PrivateChestListener;
import com.example.privatequestchest.manager.PrivateChestManager;
import com.example.privatequestchest.manager.SelectionManager;
import com.example.privatequestchest.storage.SQLiteStorage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class PrivateQuestChestPlugin extends JavaPlugin {

    private SQLiteStorage storage;
    private SelectionManager selectionManager;
    private PrivateChestManager privateChestManager;

    @Override
    public void onEnable() {
        // Only writes config.yml from the jar when no file exists yet, so an edited config is
        // never overwritten.
        saveDefaultConfig();

        this.storage = new SQLiteStorage(this);
        this.storage.initialize();

        this.selectionManager = new SelectionManager();
        this.privateChestManager = new PrivateChestManager(this, storage);
        // Definitions are loaded before the command and listeners are wired up, so every handler
        // starts with the registered chests already in place.
        this.privateChestManager.loadChestDefinitions();

        PluginCommand command = getCommand("privatechest");
        // getCommand returns null when plugin.yml does not declare the command, and throwing here
        // aborts the enable.
        if (command == null) {
            throw new IllegalStateException("Command privatechest is missing from plugin.yml");
        }

        PrivateChestCommand privateChestCommand = new PrivateChestCommand(this, selectionManager, privateChestManager);
        command.setExecutor(privateChestCommand);
        command.setTabCompleter(privateChestCommand);

        getServer().getPluginManager().registerEvents(
                new ChestSelectionListener(this, selectionManager, privateChestManager),
                this
        );
        getServer().getPluginManager().registerEvents(
                new PrivateChestListener(this, privateChestManager),
                this
        );

        getLogger().info("PrivateQuestChest enabled.");
    }

    @Override
    public void onDisable() {
        // Both fields can still be null if onEnable threw before assigning them.
        if (privateChestManager != null) {
            privateChestManager.flushOpenSessions();
        }
        if (storage != null) {
            storage.close();
        }
    }

    public SQLiteStorage getStorage() {
        return storage;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public PrivateChestManager getPrivateChestManager() {
        return privateChestManager;
    }
}

/*
 * Persists chest definitions and per-owner slot contents in an SQLite file inside the plugin data
 * folder, using one shared connection. initialize must run before any other method, because the
 * connection field is set only there; close releases it. Item rows are keyed by chest, owner and
 * slot, where the owner is either a player UUID string or the template key. A save replaces all
 * rows of one owner in a single transaction, and a player load falls back to the template when
 * that player has no rows. Outside initialize, SQL errors are logged and not rethrown.
 */
package com.example.privatequestchest.storage;

import com.example.privatequestchest.PrivateQuestChestPlugin;
import com.example.privatequestchest.model.PrivateChestDefinition;
import com.example.privatequestchest.util.ItemSerializationUtil;
import com.example.privatequestchest.util.LocationUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public final class SQLiteStorage {
    /**
     * Stored in the player_uuid column for template rows; it cannot equal a UUID.toString value,
     * which is hex digits and hyphens only.
     */
    private static final String TEMPLATE_OWNER_KEY = "__template__";

    private final PrivateQuestChestPlugin plugin;
    /**
     * Shared by every method; saveContentsForOwner switches its auto-commit off and back on, which
     * affects all statements run on it.
     */
    private Connection connection;

    public SQLiteStorage(PrivateQuestChestPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the driver, makes sure the data folder exists, opens the database file and creates
     * tables; any failure is wrapped in IllegalStateException, so the caller fails instead of
     * continuing without storage.
     */
    public void initialize() {
        try {
            Class.forName("org.sqlite.JDBC");
            File dataFolder = plugin.getDataFolder();
            // mkdirs returning false is an error only because the folder did not exist before the
            // call.
            if (!dataFolder.exists() && !dataFolder.mkdirs()) {
                throw new IllegalStateException("Could not create plugin data folder.");
            }

            File databaseFile = new File(dataFolder, "private-chests.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            createTables();
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to initialize SQLite storage.", exception);
        }
    }

    /**
     * IF NOT EXISTS leaves existing tables and their rows untouched, so this can run on every
     * start.
     */
    private void createTables() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS private_chests (
                        chest_key TEXT PRIMARY KEY,
                        world TEXT NOT NULL,
                        x INTEGER NOT NULL,
                        y INTEGER NOT NULL,
                        z INTEGER NOT NULL,
                        size INTEGER NOT NULL
                    )
                    """);

            // The composite key allows one row per slot per owner; slot -1 is the marker row
            // written on each save.
            statement.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS private_chest_items (
                        chest_key TEXT NOT NULL,
                        player_uuid TEXT NOT NULL,
                        slot INTEGER NOT NULL,
                        item_data BLOB NOT NULL,
                        PRIMARY KEY (chest_key, player_uuid, slot)
                    )
                    """);
        }
    }

    /**
     * Reads only key and size; on an SQL error it returns the definitions read so far, possibly
     * none.
     */
    public Map<String, PrivateChestDefinition> loadChestDefinitions() {
        Map<String, PrivateChestDefinition> definitions = new HashMap<>();
        String sql = "SELECT chest_key, size FROM private_chests";

        try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                String chestKey = resultSet.getString("chest_key");
                int size = resultSet.getInt("size");
                definitions.put(chestKey, new PrivateChestDefinition(chestKey, size));
            }
        } catch (SQLException exception) {
            plugin.getLogger().severe("Failed to load chest definitions: " + exception.getMessage());
        }

        return definitions;
    }

    /**
     * Upsert: a second registration at the same key updates that row instead of failing on the
     * primary key. A location without a world is stored as "unknown", and coordinates are stored
     * as block integers.
     */
    public void saveChestDefinition(Location location, PrivateChestDefinition definition) {
        String sql = """
                INSERT INTO private_chests (chest_key, world, x, y, z, size)
                VALUES (?, ?, ?, ?, ?, ?)
                ON CONFLICT(chest_key) DO UPDATE SET
                    world = excluded.world,
                    x = excluded.x,
                    y = excluded.y,
                    z = excluded.z,
                    size = excluded.size
                """;

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, definition.chestKey());
            statement.setString(2, location.getWorld() == null ? "unknown" : location.getWorld().getName());
            statement.setInt(3, location.getBlockX());
            statement.setInt(4, location.getBlockY());
            statement.setInt(5, location.getBlockZ());
            statement.setInt(6, definition.size());
            statement.executeUpdate();
        } catch (SQLException exception) {
            plugin.getLogger().severe("Failed to save chest definition for " + LocationUtil.toKey(location) + ": " + exception.getMessage());
        }
    }

    public void saveChestTemplate(String chestKey, ItemStack[] contents) {
        saveContentsForOwner(chestKey, TEMPLATE_OWNER_KEY, contents);
    }

    /**
     * Any row for the player, even just the marker, stops the fallback; a player who saved an
     * empty chest gets an empty array, not the template. With neither player nor template rows,
     * every slot is null.
     */
    public ItemStack[] loadPlayerChestContents(String chestKey, UUID playerUuid, int size) {
        LoadResult playerLoadResult = loadContentsByOwner(chestKey, playerUuid.toString(), size);
        if (playerLoadResult.hasData()) {
            return playerLoadResult.contents();
        }

        return loadContentsByOwner(chestKey, TEMPLATE_OWNER_KEY, size).contents();
    }

    public void savePlayerChestContents(String chestKey, UUID playerUuid, ItemStack[] contents) {
        saveContentsForOwner(chestKey, playerUuid.toString(), contents);
    }

    /**
     * Runs with auto-commit on, so each delete commits separately; item rows go first, and if the
     * second delete fails they stay deleted while the definition row remains.
     */
    public void deleteChest(String chestKey) {
        try (PreparedStatement deleteItems = connection.prepareStatement("DELETE FROM private_chest_items WHERE chest_key = ?");
             PreparedStatement deleteChest = connection.prepareStatement("DELETE FROM private_chests WHERE chest_key = ?")) {
            deleteItems.setString(1, chestKey);
            deleteItems.executeUpdate();
            deleteChest.setString(1, chestKey);
            deleteChest.executeUpdate();
        } catch (SQLException exception) {
            plugin.getLogger().severe("Failed to delete chest " + chestKey + ": " + exception.getMessage());
        }
    }

    /**
     * The array length comes from size, not from the stored rows. Example: size 27 with rows at
     * slots -1, 3 and 30 gives hasData true, contents[3] filled and all other slots null. Any
     * exception, including one from deserializing, is logged and the partial result is returned.
     */
    private LoadResult loadContentsByOwner(String chestKey, String ownerKey, int size) {
        ItemStack[] contents = new ItemStack[size];
        String sql = "SELECT slot, item_data FROM private_chest_items WHERE chest_key = ? AND player_uuid = ?";
        boolean foundAnyRow = false;

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, chestKey);
            statement.setString(2, ownerKey);

            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // Set before the range check, so the marker row at -1 alone marks the owner as
                    // having data.
                    foundAnyRow = true;
                    int slot = resultSet.getInt("slot");
                    // Skips the marker row and any slot beyond a chest whose size has shrunk.
                    if (slot < 0 || slot >= contents.length) {
                        continue;
                    }
                    byte[] data = resultSet.getBytes("item_data");
                    contents[slot] = ItemSerializationUtil.deserializeItemStack(data);
                }
            }
        } catch (Exception exception) {
            plugin.getLogger().severe("Failed to load chest contents for " + chestKey + ": " + exception.getMessage());
        }

        return new LoadResult(foundAnyRow, contents);
    }

    /**
     * The delete and inserts share one transaction, so a failure rolls back to the owner's
     * previous rows instead of leaving them half replaced. Null and air slots are not written, and
     * load leaves those positions null.
     */
    private void saveContentsForOwner(String chestKey, String ownerKey, ItemStack[] contents) {
        String deleteSql = "DELETE FROM private_chest_items WHERE chest_key = ? AND player_uuid = ?";
        String insertSql = "INSERT INTO private_chest_items (chest_key, player_uuid, slot, item_data) VALUES (?, ?, ?, ?)";

        try {
            connection.setAutoCommit(false);

            try (PreparedStatement deleteStatement = connection.prepareStatement(deleteSql)) {
                deleteStatement.setString(1, chestKey);
                deleteStatement.setString(2, ownerKey);
                deleteStatement.executeUpdate();
            }

            try (PreparedStatement insertStatement = connection.prepareStatement(insertSql)) {
                // Marker row at slot -1 records that this owner has saved contents, even when empty
                insertStatement.setString(1, chestKey);
                insertStatement.setString(2, ownerKey);
                insertStatement.setInt(3, -1);
                insertStatement.setBytes(4, new byte[0]);
                insertStatement.addBatch();

                // Rows store the array index, so load puts each item back in the same slot.
                for (int slot = 0; slot < contents.length; slot++) {
                    ItemStack item = contents[slot];
                    if (item == null || item.getType().isAir()) {
                        continue;
                    }

                    insertStatement.setString(1, chestKey);
                    insertStatement.setString(2, ownerKey);
                    insertStatement.setInt(3, slot);
                    insertStatement.setBytes(4, ItemSerializationUtil.serializeItemStack(item));
                    insertStatement.addBatch();
                }

                insertStatement.executeBatch();
            }

            connection.commit();
        } catch (Exception exception) {
            try {
                connection.rollback();
            } catch (SQLException rollbackException) {
                plugin.getLogger().severe("Rollback failed: " + rollbackException.getMessage());
            }
            plugin.getLogger().severe("Failed to save chest contents for " + chestKey + ": " + exception.getMessage());
        } finally {
            try {
                connection.setAutoCommit(true);
            } catch (SQLException exception) {
                plugin.getLogger().severe("Failed to restore auto-commit: " + exception.getMessage());
            }
        }
    }

    /**
     * Does nothing when initialize never opened a connection.
     */
    public void close() {
        if (connection == null) {
            return;
        }

        try {
            connection.close();
        } catch (SQLException exception) {
            plugin.getLogger().severe("Failed to close SQLite connection: " + exception.getMessage());
        }
    }

    /**
     * hasData tells an owner who saved only the marker row apart from an owner with no rows at
     * all.
     */
    private record LoadResult(boolean hasData, ItemStack[] contents) {
    }
}

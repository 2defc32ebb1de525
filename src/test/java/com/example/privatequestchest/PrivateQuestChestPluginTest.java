/*
 * Runs the plugin inside a Server that plays the game from console lines, and checks what each
 * scenario prints. Each test gets a new server rooted in its own empty JUnit folder, so config and
 * database start fresh; start creates and enables the plugin, and stop disables it and unregisters
 * its listeners. run clears the shared output buffer before feeding lines, so each assertion sees
 * only the output of that batch. restart stops and starts again over the same folder, which is how
 * persistence is checked, and storedNothingFor reads the plugin's storage directly.
 */
package com.example.privatequestchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.privatequestchest.event.PrivateChestDepositEvent;
import com.example.privatequestchest.event.PrivateChestWithdrawEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plugin, driven through the stand-in server with the console lines a user types.
 */
class PrivateQuestChestPluginTest {

    /** An operator and a player; a chest holding 3 diamonds, registered by the operator. */
    private static final String REGISTERED = """
            join admin op
            join steve
            block 1 64 1 CHEST
            fill 1 64 1 0 DIAMOND 3
            admin /privatechest select
            admin click 1 64 1
            """;

    /**
     * JUnit gives each test a new empty folder; the server puts the plugin's data under
     * plugins/PrivateQuestChest inside it.
     */
    @TempDir
    File folder;

    /**
     * Collects every printed line: player messages as [NAME] text and plugin log records as
     * [PrivateQuestChest LEVEL] text, which the assertions search.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private PrivateQuestChestPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true));
        // start returns the plugin it enabled, cast so tests can reach its storage.
        plugin = (PrivateQuestChestPlugin) server.start();
    }

    /**
     * Stopping first runs the plugin's disable before a new Server and plugin open the same
     * folder; players and blocks belong to the old Server, so tests rejoin players afterwards.
     */
    private void restart() throws Exception {
        server.stop();
        start();
    }

    /**
     * Also disables the plugin after tests that called restart, because restart leaves a running
     * server.
     */
    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    private String run(String lines) {
        // Cleared first so the returned text holds only what these lines printed, not earlier
        // setup output.
        output.reset();
        // Lines run one at a time and in order; a line of the wrong shape prints usage instead of
        // throwing, so it shows up as a failed contains check.
        lines.lines().forEach(server::run);
        return output.toString();
    }

    /**
     * True when all 27 stored slots for that player are null; world:1:64:1 is LocationUtil.toKey
     * of block 1 64 1 in the world named world. The player must have joined, since getPlayer gives
     * null otherwise.
     */
    private boolean storedNothingFor(String player) {
        return Arrays.stream(plugin.getStorage().loadPlayerChestContents("world:1:64:1",
                server.getPlayer(player).getUniqueId(), 27)).allMatch(Objects::isNull);
    }

    @Test
    void enableCopiesConfigAndOpensStorageAndDisableSavesOpenInventories() throws Exception {
        // The folder name comes from plugin.yml, so both files exist right after start with no
        // command run.
        File dataFolder = new File(folder, "plugins/PrivateQuestChest");
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "private-chests.db").isFile());

        // steve's inventory is left open with bread added, so the bread reaches storage only if
        // disabling saves open inventories.
        run(REGISTERED + "steve click 1 64 1\nsteve set 5 BREAD 2");
        restart();
        // No chest block is placed after the restart, yet the expected output is the private
        // inventory with both stacks.
        assertTrue(run("join steve\nsteve click 1 64 1").contains("[steve] opens Private Chest (27 slots): 0:DIAMONDx3 5:BREADx2"));
    }

    @Test
    void helpForNoOrUnknownArgumentAndConsoleRefused() {
        // Expects two help screens, one for no argument and one for an unknown argument, while the
        // console line is refused.
        String printed = run("join steve\nsteve /privatechest\nsteve /privatechest what\nconsole /privatechest info");
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences: 2 here.
        assertEquals(2, printed.split("PrivateQuestChest commands:", -1).length - 1);
        assertTrue(printed.contains("[console] Only players can use this command."));
    }

    @Test
    void registerMakesContentsTheTemplateAndEmptiesThePhysicalChest() {
        // look prints the physical chest, shown by its material name CHEST; a title directly
        // followed by a newline means it holds nothing.
        String printed = run(REGISTERED + "look 1 64 1\nsteve click 1 64 1");
        assertTrue(printed.contains("[admin] Chest registered as a private quest chest."));
        assertTrue(printed.contains("[PrivateQuestChest INFO] admin registered private chest at world 1 64 1"));
        assertTrue(printed.contains("CHEST (27 slots):\n"));
        // Private Chest is the plugin's inventory title, so this line shows steve got the template
        // copy, not the physical chest.
        assertTrue(printed.contains("[steve] opens Private Chest (27 slots): 0:DIAMONDx3"));
    }

    @Test
    void registerRefusals() {
        // steve has no op, so his select is refused; admin then clicks stone, the double chest and
        // finally the single chest.
        String printed = run("""
                join admin op
                join steve
                block 1 64 1 CHEST
                block 2 64 2 STONE
                block 3 64 3 CHEST double
                steve /privatechest select
                admin /privatechest select
                admin click 2 64 2
                admin click 3 64 3
                admin click 1 64 1
                admin /privatechest info
                """);
        assertTrue(printed.contains("[steve] You do not have permission to do that."));
        assertTrue(printed.contains("[admin] That is not a chest."));
        // Selection stayed on for the double chest, then ended there: the last click opens the real chest.
        assertTrue(printed.contains("[admin] Double chests are not supported. Use a single chest."));
        assertTrue(printed.contains("[admin] opens CHEST (27 slots):"));
        // None of the three clicks registered a chest.
        assertTrue(printed.contains("[admin] Registered chests: 0"));
    }

    @Test
    void selectingARegisteredChestUnregistersItAndDeletesItsContents() {
        // steve opens and closes the chest so that contents are stored for him before it is
        // unregistered.
        run(REGISTERED + "steve click 1 64 1\nsteve close");
        String printed = run("admin /privatechest select\nadmin click 1 64 1\nadmin /privatechest info");
        assertTrue(printed.contains("[admin] Chest unregistered. It is now a normal chest again."));
        assertTrue(printed.contains("[admin] Registered chests: 0"));
        // Unregistering must also delete per-player contents, not only the registration.
        assertTrue(storedNothingFor("steve"));
    }

    @Test
    void cancelLeavesSelectionMode() {
        String printed = run("""
                join admin op
                block 1 64 1 CHEST
                admin /privatechest select
                admin /privatechest cancel
                admin click 1 64 1
                """);
        assertTrue(printed.contains("[admin] Selection mode cancelled."));
        // After cancel the click is no longer a selection, so the physical chest opens.
        assertTrue(printed.contains("[admin] opens CHEST (27 slots):"));
    }

    @Test
    void infoCountsChestsAndOpenInventories() {
        String printed = run(REGISTERED + "steve click 1 64 1\nsteve /privatechest info");
        // steve's inventory is still open when info runs, so it counts as the one session.
        assertTrue(printed.contains("[steve] Registered chests: 1\n[steve] Open sessions: 1"));
    }

    @Test
    void reloadRereadsConfig() throws Exception {
        run(REGISTERED);
        // Overwrites the config on disk; only a successful reload should make the plugin use it.
        Files.writeString(new File(folder, "plugins/PrivateQuestChest/config.yml").toPath(), """
                inventory:
                  title: Loot
                physical-chest:
                  clear-after-registration: false
                messages:
                  log-admin-actions: false
                  log-item-transfers: true
                """);
        String printed = run("steve /privatechest reload\nsteve click 1 64 1");
        assertTrue(printed.contains("[steve] You do not have permission to do that."));
        // steve's reload is refused, so the old title Private Chest is still used.
        assertTrue(printed.contains("[steve] opens Private Chest (27 slots)"));

        // With the new config, taking the 3 diamonds logs a withdrawal on close, the title becomes
        // Loot, admin actions go unlogged and the physical chest keeps its dirt.
        printed = run("""
                admin /privatechest reload
                steve set 0 AIR 0
                steve close
                steve click 1 64 1
                block 2 64 2 CHEST
                fill 2 64 2 0 DIRT 1
                admin /privatechest select
                admin click 2 64 2
                look 2 64 2
                """);
        assertTrue(printed.contains("[admin] PrivateQuestChest config reloaded."));
        assertTrue(printed.contains("[PrivateQuestChest INFO] steve withdrew 3x DIAMOND from private chest world:1:64:1"));
        assertTrue(printed.contains("[steve] opens Loot (27 slots):"));
        // log-admin-actions false hides the registration log line for 2 64 2.
        assertFalse(printed.contains("registered private chest at"));
        // clear-after-registration false leaves the DIRT in the physical chest at 2 64 2.
        assertTrue(printed.contains("CHEST (27 slots): 0:DIRTx1"));
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() {
        // Server turns the two-quote word into an empty argument, so the first line asks for
        // completions of an empty first argument.
        String printed = run("join steve\nsteve tab privatechest \"\"\nsteve tab privatechest SE\nsteve tab privatechest info \"\"");
        // SE matches select regardless of case, and a second argument gets no completions.
        assertTrue(printed.contains("[steve] completions: [select, cancel, info, reload]\n"
                + "[steve] completions: [select]\n"
                + "[steve] completions: []"));
    }

    @Test
    void openingGivesEachPlayerTheirOwnInventory() {
        // steve empties his copy; admin's copy must still hold the template's 3 diamonds, and
        // steve's reopen must show his empty one.
        String printed = run(REGISTERED + """
                steve click 1 64 1
                steve set 0 AIR 0
                steve close
                admin click 1 64 1
                steve click 1 64 1
                """);
        assertTrue(printed.contains("[admin] opens Private Chest (27 slots): 0:DIAMONDx3"));
        assertTrue(printed.contains("[steve] opens Private Chest (27 slots):\n"));
        // A registered chest never shows its physical inventory on click here.
        assertFalse(printed.contains("opens CHEST"));

        server.getPlayer("steve").setPermission("privatequestchest.use", false);
        // close ends the earlier session first; with privatequestchest.use revoked, the click must
        // be refused and open nothing.
        printed = run("steve close\nsteve click 1 64 1");
        assertTrue(printed.contains("[steve] You do not have permission to use this chest."));
        assertFalse(printed.contains("opens"));
    }

    @Test
    void closingFiresEventsForWhatChangedAndLeavesThePhysicalChest() {
        // Events are recorded as text, such as steve deposit DIRTx1, so the list can be compared
        // directly.
        List<String> events = new ArrayList<>();
        // Registered with the plugin as owner, so Server.stop's unregisterAll removes it along
        // with the plugin's listeners.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDeposit(PrivateChestDepositEvent event) {
                events.add(event.getPlayer().getName() + " deposit " + event.getItemStack());
            }

            @EventHandler
            public void onWithdraw(PrivateChestWithdrawEvent event) {
                events.add(event.getPlayer().getName() + " withdraw " + event.getItemStack());
            }
        }, plugin);

        // Moving and splitting the stack is no change.
        run(REGISTERED + "steve click 1 64 1\nsteve set 0 AIR 0\nsteve set 4 DIAMOND 1\nsteve set 9 DIAMOND 2\nsteve close");
        // Start: 3 diamonds in slot 0. End: 1 in slot 4 and 2 in slot 9. The total per type is
        // unchanged, so no event fires.
        assertEquals(List.of(), events);

        // One of the two diamonds taken from a stack, and dirt, another type, put in.
        String printed = run("steve click 1 64 1\nsteve set 9 DIAMOND 1\nsteve set 12 DIRT 1\nsteve close\nlook 1 64 1");
        // Slot 9 goes from 2 to 1 diamond, a withdraw of 1, and slot 12 gains 1 dirt, a deposit;
        // the assertion also requires deposit to come first.
        assertEquals(List.of("steve deposit DIRTx1", "steve withdraw DIAMONDx1"), events);
        // The physical chest stays empty after close; the changes live only in steve's stored
        // copy.
        assertTrue(printed.contains("CHEST (27 slots):\n"));
    }

    @Test
    void hoppersCannotMoveItemsOutOfARegisteredChest() {
        // fill puts dirt straight into each physical inventory and a hopper is placed under each;
        // only 5 64 5 is unregistered, so only it lets the hopper move dirt.
        String printed = run(REGISTERED + """
                fill 1 64 1 0 DIRT 2
                hopper 1 64 1
                block 5 64 5 CHEST
                fill 5 64 5 0 DIRT 2
                hopper 5 64 5
                """);
        assertTrue(printed.contains("hopper: blocked"));
        assertTrue(printed.contains("hopper: moved 1 DIRT"));
    }

    @Test
    void breakingNeedsPermissionAndDeletesTheChest() {
        // steve may not break the chest, so it must stay a chest and no AIR line appears.
        String printed = run(REGISTERED + "steve click 1 64 1\nsteve close\nsteve break 1 64 1");
        assertTrue(printed.contains("[steve] You cannot break this private quest chest."));
        assertFalse(printed.contains("is now AIR"));

        // admin's break goes through, removing the registration and steve's stored contents.
        printed = run("admin break 1 64 1\nadmin /privatechest info");
        assertTrue(printed.contains("[admin] Private quest chest removed. Stored player contents were deleted."));
        assertTrue(printed.contains("world 1 64 1 is now AIR"));
        assertTrue(printed.contains("[admin] Registered chests: 0"));
        assertTrue(storedNothingFor("steve"));
    }

    @Test
    void chestsAndContentsSurviveARestart() throws Exception {
        // After this steve's copy is empty, admin's holds the diamonds plus 5 stone, and alex has
        // never opened the chest.
        run(REGISTERED + """
                steve click 1 64 1
                steve set 0 AIR 0
                steve close
                admin click 1 64 1
                admin set 3 STONE 5
                admin close
                """);
        restart();
        // The new Server has no players or blocks, so all are rejoined and the chest is placed
        // again; alex gets a fresh template copy.
        String printed = run("""
                join admin
                join steve
                join alex
                block 1 64 1 CHEST
                steve click 1 64 1
                admin click 1 64 1
                alex click 1 64 1
                alex /privatechest info
                """);
        assertTrue(printed.contains("[steve] opens Private Chest (27 slots):\n"));
        assertTrue(printed.contains("[admin] opens Private Chest (27 slots): 0:DIAMONDx3 3:STONEx5"));
        assertTrue(printed.contains("[alex] opens Private Chest (27 slots): 0:DIAMONDx3"));
        assertTrue(printed.contains("[alex] Registered chests: 1"));
    }
}

/*
 * Tracks the UUIDs of players in selection mode; adding or removing twice has the same effect as
 * once, since a set holds each UUID once.
 */
package com.example.privatequestchest.manager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SelectionManager {
    private final Set<UUID> selectingPlayers = new HashSet<>();

    public void enableSelection(UUID uuid) {
        selectingPlayers.add(uuid);
    }

    public void disableSelection(UUID uuid) {
        selectingPlayers.remove(uuid);
    }

    public boolean isSelecting(UUID uuid) {
        return selectingPlayers.contains(uuid);
    }
}

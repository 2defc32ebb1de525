/*
 * Finds what was deposited into and withdrawn from an inventory by comparing a before and an after
 * snapshot of its contents, ignoring slot positions. Both snapshots are flattened into clones of
 * their non-empty stacks. A greedy amount-matching pass then runs twice, after against before for
 * deposits and before against after for withdrawals, and both results come back in one record.
 */
package com.example.privatequestchest.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class InventoryDiffUtil {

    private InventoryDiffUtil() {
    }

    public static InventoryDelta diff(ItemStack[] before, ItemStack[] after) {
        List<ItemStack> deposited = new ArrayList<>();
        List<ItemStack> withdrawn = new ArrayList<>();
        List<ItemStack> beforeList = flatten(before);
        List<ItemStack> afterList = flatten(after);

        // compareLists reduces amounts in the reference list, so the first pass works on a copy
        compareLists(afterList, new ArrayList<>(beforeList), deposited);
        compareLists(beforeList, afterList, withdrawn);
        return new InventoryDelta(deposited, withdrawn);
    }

    /**
     * Emits whatever amount of each source stack is not covered by similar, still-unused reference
     * stacks. For example, a source of 10 stone against a reference of 4 stone and 3 stone uses
     * both fully and outputs 3 stone.
     */
    private static void compareLists(List<ItemStack> source, List<ItemStack> reference, List<ItemStack> output) {
        boolean[] matched = new boolean[reference.size()];
        for (ItemStack sourceItem : source) {
            int remaining = sourceItem.getAmount();
            for (int i = 0; i < reference.size() && remaining > 0; i++) {
                ItemStack referenceItem = reference.get(i);
                if (matched[i] || !sourceItem.isSimilar(referenceItem)) {
                    continue;
                }
                int used = Math.min(remaining, referenceItem.getAmount());
                remaining -= used;
                if (used == referenceItem.getAmount()) {
                    matched[i] = true;
                } else {
                    // The reduced copy replaces the entry instead of changing it in place, since
                    // the first pass's reference list shares its stacks with beforeList.
                    ItemStack reduced = referenceItem.clone();
                    reduced.setAmount(referenceItem.getAmount() - used);
                    reference.set(i, reduced);
                }
            }
            if (remaining > 0) {
                ItemStack remainder = sourceItem.clone();
                remainder.setAmount(remaining);
                output.add(remainder);
            }
        }
    }

    private static List<ItemStack> flatten(ItemStack[] contents) {
        List<ItemStack> flattened = new ArrayList<>();
        for (ItemStack item : contents) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            flattened.add(item.clone());
        }
        return flattened;
    }

    public record InventoryDelta(List<ItemStack> deposited, List<ItemStack> withdrawn) {
    }
}

// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** 36 slots; the held one is among the first 9, the hotbar. */
public class PlayerInventory {

    /**
     * Every item stacks to 64 here; Bukkit uses each item's own limit.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[36];
    private int heldSlot;

    /** Fills stacks of the same item first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            int left = item.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    if (pass == 0 ? !item.isSimilar(slots[i]) : slots[i] != null) continue;
                    if (slots[i] == null) {
                        slots[i] = item.clone();
                        slots[i].setAmount(0);
                    }
                    int moved = Math.min(left, MAX_STACK - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                leftover.put(n, item.clone());
                leftover.get(n).setAmount(left);
            }
        }
        return leftover;
    }

    /** The held stack itself, or an air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        return slots[heldSlot] == null ? new ItemStack(Material.AIR) : slots[heldSlot];
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not in the hotbar: " + slot);
        this.heldSlot = slot;
    }
}

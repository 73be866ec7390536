// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Cancelling only sets a flag here; Bukkit's setCancelled also denies both block and item use.
 */
public class PlayerInteractEvent extends Event {

    private final Player player;
    private final Action action;
    private final EquipmentSlot hand;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, EquipmentSlot hand, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.hand = hand;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}

// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

/** A left click: the player swings an arm. */
public class PlayerArmSwingEvent extends Event {

    private final Player player;
    private final EquipmentSlot hand;

    /**
     * Paper's event extends PlayerAnimationEvent and can be cancelled. This one extends Event
     * directly.
     */
    public PlayerArmSwingEvent(Player player, EquipmentSlot hand) {
        this.player = player;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}

// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.event.player.PlayerArmSwingEvent;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean sneaking;
    private Input input = new Input(false, false, false, false, false);

    public Player(String name, boolean op) {
        super(20, 1);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return isValid();
    }

    /** No permission is declared, so each one belongs to operators. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print(name, message);
    }

    /** Host side: every message this player was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public Input getCurrentInput() {
        return input;
    }

    // ============================== host side: what the player does ==============================

    public void setInput(Input input) {
        this.input = input;
    }

    /** Sneaking while riding dismounts. */
    public void toggleSneak() {
        sneaking = !sneaking;
        if (sneaking && getVehicle() != null) getVehicle().removePassenger(this);
    }

    public boolean performCommand(String line) {
        return Bukkit.getServer().dispatchCommand(this, line);
    }

    /** Puts the held block item at the block, one item used up. */
    public void placeBlock(Block block) {
        ItemStack held = inventory.getItemInMainHand();
        if (!held.getType().isBlock() || held.getType().isAir()) return;
        // No BlockPlaceEvent is fired here, unlike on a server, so listeners cannot cancel a
        // placement.
        block.setType(held.getType());
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() == 0) inventory.setItem(inventory.getHeldItemSlot(), null);
    }

    /** A right-click is sent once for each hand, the main hand first, as a server does. */
    public void rightClickBlock(Block block) {
        for (EquipmentSlot hand : EquipmentSlot.values()) fire(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, hand, block));
    }

    public void rightClickAir() {
        for (EquipmentSlot hand : EquipmentSlot.values()) fire(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, hand, null));
    }

    public void rightClickEntity(Entity entity) {
        for (EquipmentSlot hand : EquipmentSlot.values()) fire(new PlayerInteractEntityEvent(this, entity, hand));
    }

    public void leftClick() {
        // Only the swing event fires here; a server also sends PlayerInteractEvent for a
        // left-click at air.
        fire(new PlayerArmSwingEvent(this, EquipmentSlot.HAND));
    }

    private void fire(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
    }
}

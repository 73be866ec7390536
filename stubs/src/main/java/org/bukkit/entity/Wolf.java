// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;

public class Wolf extends Mob {

    private UUID ownerId;
    private boolean tamed;
    private boolean sitting;

    public Wolf() {
        super(8, 4);
    }

    /**
     * Null throws here; Bukkit accepts null to clear the owner.
     */
    public void setOwner(Player owner) {
        this.ownerId = owner.getUniqueId();
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    /** The vanilla rule: a tamed, standing wolf more than 12 blocks from its online owner joins the owner. */
    @Override
    public void serverTick() {
        Player owner = ownerId == null ? null : Bukkit.getPlayer(ownerId);
        if (tamed && !sitting && owner != null && owner.getWorld() == getWorld()
                && owner.getLocation().distanceSquared(getLocation()) > 144) {
            teleport(owner.getLocation());
        }
    }
}

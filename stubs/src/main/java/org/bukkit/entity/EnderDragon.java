// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

public class EnderDragon extends Mob implements Enemy {

    public enum Phase {
        HOVER, DYING
    }

    private Phase phase = Phase.HOVER;
    private float bodyYaw;

    public EnderDragon() {
        super(200, 10);
    }

    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    public void setBodyYaw(float yaw) {
        this.bodyYaw = yaw;
    }
}

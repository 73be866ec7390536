// Stand-in for the Paper API, which no registry here serves: the host's one projectile, shot by an entity.
package org.bukkit.entity;

public class Arrow extends Entity implements Projectile {

    private final Entity shooter;

    public Arrow(Entity shooter) {
        this.shooter = shooter;
    }

    @Override
    public Entity getShooter() {
        return shooter;
    }
}

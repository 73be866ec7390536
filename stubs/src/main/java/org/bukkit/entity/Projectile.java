// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

public interface Projectile {

    /** The entity that shot it, or null. */
    Entity getShooter();
}

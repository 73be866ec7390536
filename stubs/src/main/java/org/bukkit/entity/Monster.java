// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

public class Monster extends Mob implements Enemy {

    public Monster(double maxHealth, double attackDamage) {
        super(maxHealth, attackDamage);
    }
}

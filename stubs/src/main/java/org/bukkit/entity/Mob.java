// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

public class Mob extends LivingEntity {

    private LivingEntity target;

    public Mob(double maxHealth, double attackDamage) {
        super(maxHealth, attackDamage);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}

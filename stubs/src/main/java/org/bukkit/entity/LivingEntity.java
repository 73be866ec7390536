// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private boolean removeWhenFarAway = true;

    public LivingEntity(double maxHealth, double attackDamage) {
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(maxHealth));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(attackDamage));
        attributes.put(Attribute.SCALE, new AttributeInstance(1.0));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Out-of-range health is clamped here, unlike Bukkit, which throws
        // IllegalArgumentException outside 0 to max health.
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getBaseValue();
    }

    public void setMaxHealth(double max) {
        getAttribute(Attribute.MAX_HEALTH).setBaseValue(max);
        setHealth(health);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this,
                source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount));
    }

    /** Host side: damage from the world, such as a fall or fire. */
    public void damage(double amount, DamageCause cause) {
        hurt(new EntityDamageEvent(this, cause, amount));
    }

    /** An invulnerable entity is not hurt at all; at 0 health it dies. */
    private void hurt(EntityDamageEvent event) {
        if (isInvulnerable() || !isValid()) return;
        if (Bukkit.getServer().getPluginManager().callEvent(event).isCancelled()) return;
        // Every hit counts in full, with no damage cooldown as in Minecraft.
        setHealth(health - event.getDamage());
        if (health <= 0) kill();
    }

    /** Host side: /kill, whatever the invulnerability; the death event, then it is removed (a player respawns). */
    public void kill() {
        health = 0;
        Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
        if (this instanceof Player) setHealth(getMaxHealth());
        else remove();
    }
}

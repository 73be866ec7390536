// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Holds one entity's place, riders and flags; ids come from a counter shared by all entities.
 */
public class Entity {

    private static int nextEntityId;

    private final UUID uniqueId = UUID.randomUUID();
    private final int entityId = ++nextEntityId;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Entity vehicle;
    /**
     * Only stored: no tick here moves an entity by its velocity or by gravity, as a server would.
     */
    private Vector velocity = new Vector();
    private String customName;
    private boolean customNameVisible;
    private boolean persistent;
    private boolean gravity = true;
    private boolean noPhysics;
    private boolean invisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean removed;
    private float fallDistance;

    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getEntityId() {
        return entityId;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public float getYaw() {
        return location.getYaw();
    }

    public float getPitch() {
        return location.getPitch();
    }

    /** Passengers are carried along and keep their own look. */
    public boolean teleport(Location to) {
        // Passengers ride along, and true is returned even for a removed entity; Bukkit instead
        // refuses to teleport a removed entity or a vehicle with passengers and returns false.
        location = to.clone();
        for (Entity passenger : passengers) carry(passenger);
        return true;
    }

    private void carry(Entity passenger) {
        Location at = location.clone();
        at.setYaw(passenger.getYaw());
        at.setPitch(passenger.getPitch());
        passenger.location = at;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passenger.vehicle != null || !isValid()) return false;
        passengers.add(passenger);
        passenger.vehicle = this;
        carry(passenger);
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isValid() {
        return !isDead();
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        for (Entity passenger : getPassengers()) removePassenger(passenger);
        if (vehicle != null) vehicle.removePassenger(this);
        Bukkit.getServer().removeEntity(this);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    /** Host side: this entity's own upkeep, once each server tick. */
    public void serverTick() {
    }
}

// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a name, a time and blocks made on first lookup; its entities are filtered from the
 * server's map.
 */
public class World {

    private final Server server;
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private long fullTime;

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        this.fullTime = time;
    }

    /**
     * Fixed at 0, 64, 0 here; Bukkit returns the world's set spawn.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : server.entities.values()) {
            if (e.getWorld() == this) list.add(e);
        }
        return list;
    }

    /** Entities whose position lies in the box of the given half-sizes around the centre. */
    public List<Entity> getNearbyEntities(Location centre, double dx, double dy, double dz) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - centre.getX()) <= dx && Math.abs(l.getY() - centre.getY()) <= dy
                    && Math.abs(l.getZ() - centre.getZ()) <= dz) list.add(e);
        }
        return list;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return server.add(type.getDeclaredConstructor().newInstance(), location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    /**
     * Dropped exactly here; Bukkit adds a small random offset.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = spawn(location, Item.class);
        item.setItemStack(stack);
        return item;
    }

    /** Sounds have no speaker here: playing one does nothing. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}

// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Entity getEntity(UUID id) {
        return server.getEntity(id);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static MobGoals getMobGoals() {
        return new MobGoals();
    }

    /** No mob AI runs in the stand-in, so there are no goals to clear. */
    public static final class MobGoals {
        public void removeAllGoals(Mob mob) {
        }
    }
}

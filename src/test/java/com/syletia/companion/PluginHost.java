/*
 * Gives each test a new server in a JUnit temporary directory, with the world "world", the
 * operator Steve and the plug-in loaded from the test class path. A handler copies every message
 * of the EnderDragonCompanion logger into log, so tests can check enable lines. The helpers act
 * through the console the way an operator would, and find a player's dragon and its wolf through
 * the ids the plug-in keeps in persistent data.
 */
package com.syletia.companion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server with the world "world" and the operator Steve, the plug-in enabled from plugin.yml. */
abstract class PluginHost {

    /**
     * A new directory for each test, so config.yml and stored data never carry over.
     */
    @TempDir
    Path dir;
    Server server;
    World world;
    Player steve;
    final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getLogger("EnderDragonCompanion");
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void start() throws Exception {
        // The handler is attached before load so that the enable message is captured.
        logger.addHandler(capture);
        server = new Server(dir.toFile());
        world = server.createWorld("world");
        steve = server.join("Steve", true);
        server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        // Loggers are shared by name across tests, so without this each test would add one more
        // handler.
        logger.removeHandler(capture);
    }

    EnderDragonCompanionPlugin plugin() {
        return EnderDragonCompanionPlugin.getInstance();
    }

    void console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /** The player is given an egg by the console, places it at x 64 0 and right-clicks it. */
    EnderDragon hatch(Player player, int x) {
        console("enderdragon egg " + player.getName());
        Block block = world.getBlockAt(x, 64, 0);
        // The egg is placed and then right-clicked at x 64 0.
        player.placeBlock(block);
        player.rightClickBlock(block);
        // If the player already owns a dragon, the existing one is returned, not a new one.
        return dragonOf(player);
    }

    EnderDragon adult(Player player, int x) {
        EnderDragon dragon = hatch(player, x);
        console("enderdragon grow " + player.getName());
        return dragon;
    }

    EnderDragon dragonOf(Player player) {
        for (EnderDragon d : all(EnderDragon.class)) {
            String owner = d.getPersistentDataContainer().get(plugin().keyOwner(), PersistentDataType.STRING);
            // A dragon without an owner gives null, which never equals the UUID string.
            if (player.getUniqueId().toString().equals(owner)) return d;
        }
        return null;
    }

    Wolf wolfOf(EnderDragon dragon) {
        String id = dragon.getPersistentDataContainer().get(plugin().keyWolf(), PersistentDataType.STRING);
        // If no wolf id is stored, UUID.fromString throws; a removed wolf gives null.
        return (Wolf) Bukkit.getEntity(UUID.fromString(id));
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // Only entities in "world" count.
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Sets a key of the data folder's config.yml, then /enderdragon reload. */
    void config(String path, Object value) throws IOException {
        Path file = dir.resolve("plugins/EnderDragonCompanion/config.yml");
        // Only two-level keys work: for "ride.breath-cooldown-seconds" the first line "
        // breath-cooldown-seconds: …" after "ride:" is rewritten, and a missing section makes
        // substring throw.
        String[] key = path.split("\\.");
        String text = Files.readString(file);
        int section = text.indexOf(key[0] + ":\n");
        Files.writeString(file, text.substring(0, section)
                + text.substring(section).replaceFirst("  " + key[1] + ": .*", "  " + key[1] + ": " + value));
        console("enderdragon reload");
    }
}

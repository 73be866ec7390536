// Stand-in for a Paper server's console, which no registry here serves: it starts the stand-in host with
// the world "world", the operator Steve and the plug-in jar, then acts out the lines typed on standard input.
package com.syletia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private static final String HELP = "/<command> | console <command> | as NAME | hold N | fill | place X Y Z"
            + " | click X Y Z|air|dragon | swing | sneak | tp X Y Z [YAW PITCH] | input KEYS"
            + " | tab <command> | spawn zombie X Y Z | hit TARGET AMOUNT [BY [arrow]] | kill TARGET"
            + " | tick N | restart | list | quit";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("target/server"));
        server.printMessages = true;
        server.createWorld("world");
        Player player = server.join("Steve", true);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader()));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            try {
                player = run(server, player, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.disable();
    }

    /** Acts out one line as the current player; returns the player that is current after it. */
    private static Player run(Server server, Player player, String line) throws Exception {
        String[] w = line.split(" +");
        World world = player.getWorld();
        switch (w[0]) {
            case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring(7));
            case "as" -> {
                Player other = server.getPlayerExact(w[1]);
                return other != null ? other : server.join(w[1], false);
            }
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(w[1]));
            case "fill" -> {
                ItemStack sticks = new ItemStack(Material.STICK);
                sticks.setAmount(36 * 64);
                player.getInventory().addItem(sticks);
            }
            case "place" -> player.placeBlock(world.getBlockAt(i(w[1]), i(w[2]), i(w[3])));
            case "click" -> {
                if (w[1].equals("air")) player.rightClickAir();
                else if (w[1].equals("dragon")) player.rightClickEntity(nearest(server, player, "dragon"));
                else player.rightClickBlock(world.getBlockAt(i(w[1]), i(w[2]), i(w[3])));
            }
            case "swing" -> player.leftClick();
            case "sneak" -> player.toggleSneak();
            case "tp" -> player.teleport(new Location(world, d(w[1]), d(w[2]), d(w[3]),
                    w.length > 5 ? (float) d(w[4]) : player.getYaw(), w.length > 5 ? (float) d(w[5]) : player.getPitch()));
            case "input" -> {
                String keys = " " + line.substring(5) + " ";
                player.setInput(new Input(keys.contains(" forward "), keys.contains(" backward "),
                        keys.contains(" left "), keys.contains(" right "), keys.contains(" jump ")));
            }
            case "tab" -> System.out.println(String.join(" ", server.tabComplete(player, line.substring(4))));
            case "spawn" -> {
                if (!w[1].equals("zombie")) throw new IllegalArgumentException("only a zombie can be spawned");
                world.spawn(new Location(world, d(w[2]), d(w[3]), d(w[4])), Zombie.class);
            }
            case "hit" -> {
                LivingEntity target = nearest(server, player, w[1]);
                String by = w.length > 3 ? w[3] : player.getName();
                DamageCause cause = Arrays.stream(DamageCause.values())
                        .filter(c -> c.name().equalsIgnoreCase(by)).findFirst().orElse(null);
                if (cause != null) target.damage(d(w[2]), cause);
                else if (w.length > 4 && w[4].equals("arrow")) target.damage(d(w[2]), new Arrow(nearest(server, player, by)));
                else target.damage(d(w[2]), nearest(server, player, by));
            }
            case "kill" -> nearest(server, player, w[1]).kill();
            case "tick" -> server.tick(Integer.parseInt(w[1]));
            case "restart" -> server.restart();
            case "list" -> {
                for (World each : server.getWorlds()) each.getEntities().forEach(e -> System.out.println(describe(e)));
            }
            // Unlike a Paper console, which runs a typed line as a command from the console
            // sender, here a line starting with a slash is performed by the current player, the
            // console sender needs the console keyword, and any other line only prints the help.
            default -> {
                if (!line.startsWith("/")) System.out.println(HELP);
                else player.performCommand(line);
            }
        }
        return player;
    }

    /** A player by name, or the nearest dragon, wolf or zombie. */
    private static LivingEntity nearest(Server server, Player player, String what) {
        Class<?> type = switch (what) {
            case "dragon" -> EnderDragon.class;
            case "wolf" -> Wolf.class;
            case "zombie" -> Zombie.class;
            default -> null;
        };
        if (type == null) {
            Player named = server.getPlayerExact(what);
            if (named == null) throw new IllegalArgumentException("no player " + what);
            return named;
        }
        return (LivingEntity) player.getWorld().getEntities().stream().filter(type::isInstance)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                .orElseThrow(() -> new IllegalArgumentException("no " + what + " in this world"));
    }

    private static String describe(Entity e) {
        Location l = e.getLocation();
        String name = e instanceof Player p ? p.getName() : e.getCustomName();
        StringBuilder s = new StringBuilder(String.format("%s \"%s\" %s %.2f %.2f %.2f",
                e.getClass().getSimpleName(), name == null ? "" : name.replaceAll("§.", ""),
                l.getWorld().getName(), l.getX(), l.getY(), l.getZ()));
        if (e instanceof LivingEntity le) s.append(String.format(" health %.1f/%.1f", le.getHealth(), le.getMaxHealth()));
        if (e instanceof Wolf wolf) s.append(wolf.isSitting() ? " sitting" : " standing");
        for (Entity passenger : e.getPassengers()) {
            s.append(" passenger ").append(passenger instanceof Player p ? p.getName() : passenger.getClass().getSimpleName());
        }
        return s.toString();
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}

// Stand-in for the Paper server, which no registry here serves: the host that loads the plug-in from
// its plugin.yml, enables, disables and restarts it, dispatches commands and runs server ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final File root;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private ClassLoader loader;
    private Map<String, Object> description;
    private JavaPlugin plugin;
    /** Set by the console: every message sent to a player or the console is printed too. */
    public boolean printMessages;

    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    public World createWorld(String name) {
        World world = new World(this, name);
        worlds.add(world);
        return world;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /** A player joins at the first world's spawn; an operator holds every permission. */
    public Player join(String name, boolean op) {
        return add(new Player(name, op), worlds.get(0).getSpawnLocation());
    }

    /** Puts a new entity into the world of the location. */
    <T extends Entity> T add(T entity, Location location) {
        entity.teleport(location);
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p && p.isOnline()) players.add(p);
        }
        return players;
    }

    public Player getPlayer(UUID id) {
        return entities.get(id) instanceof Player p && p.isOnline() ? p : null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void print(String who, String message) {
        if (printMessages) System.out.println("[" + who + "] " + message.replaceAll("§.", ""));
    }

    // ============================== the plug-in ==============================

    /** Reads plugin.yml through the loader, then enables the plug-in it names. */
    public JavaPlugin load(ClassLoader pluginLoader) throws Exception {
        try (InputStream in = pluginLoader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        this.loader = pluginLoader;
        enable();
        return plugin;
    }

    /** Builds a fresh instance of the main class, gives it plugins/name/ and its declared commands, enables it. */
    public void enable() throws Exception {
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        commands.clear();
        // Only the command names are read: aliases declared in plugin.yml are not registered,
        // unlike Bukkit.
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) commands.put(command.toString(), new Command(command.toString()));
        }
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Worlds and entities, with their persistent data, stay, as a saved world does. */
    public void restart() throws Exception {
        disable();
        enable();
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    // ============================== commands and ticks ==============================

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        // A false result goes straight back and declared permissions are not checked, unlike
        // Bukkit, which checks them first and sends the usage message on false.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the last word of a typed line; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    /** One server tick: world time moves on, due tasks run, then each entity's upkeep. */
    public void tick() {
        for (World world : worlds) world.setFullTime(world.getFullTime() + 1);
        scheduler.tick();
        for (Entity e : new ArrayList<>(entities.values())) e.serverTick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }
}

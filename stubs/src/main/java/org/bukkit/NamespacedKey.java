// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {

    /**
     * The key is not checked here, unlike Bukkit, which rejects invalid characters.
     */
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}

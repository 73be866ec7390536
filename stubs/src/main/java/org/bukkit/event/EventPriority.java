// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.event;

/** Handlers run from the first to the last of these. */
public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW and MONITOR.
     */
    NORMAL, HIGH, HIGHEST
}

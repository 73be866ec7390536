// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL
}

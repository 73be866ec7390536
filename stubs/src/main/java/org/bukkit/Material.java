// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

public enum Material {
    AIR(true), DRAGON_EGG(true), STICK(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return block;
    }
}

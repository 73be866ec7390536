// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

public class Zombie extends Monster {

    public Zombie() {
        super(20, 3);
    }
}

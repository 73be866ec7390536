// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Fired only when a vehicle (a boat, a minecart) is left; no such entity exists in this stand-in. */
public class VehicleExitEvent extends Event {

    private final Entity vehicle;

    public VehicleExitEvent(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Entity getVehicle() {
        return vehicle;
    }
}

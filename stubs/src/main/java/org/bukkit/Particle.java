// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit;

/** Particles have no renderer here: building and spawning them does nothing. */
public enum Particle {
    DRAGON_BREATH;

    public Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder data(Object data) {
            return this;
        }

        public Builder count(int count) {
            return this;
        }

        public Builder offset(double x, double y, double z) {
            return this;
        }

        public Builder extra(double extra) {
            return this;
        }

        public Builder location(Location location) {
            return this;
        }

        public void spawn() {
        }
    }
}

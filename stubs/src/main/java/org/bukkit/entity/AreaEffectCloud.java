// Stand-in for the Paper API, which no registry here serves: only what EnderDragonCompanion calls.
package org.bukkit.entity;

import org.bukkit.Particle;

public class AreaEffectCloud extends Entity {

    private Particle particle;
    private Object particleData;
    private float radius = 3f;
    private float radiusPerTick;
    private int duration = 600;
    private int waitTime = 20;
    private int age;
    private LivingEntity source;

    public void setParticle(Particle particle, Object data) {
        this.particle = particle;
        this.particleData = data;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusPerTick(float perTick) {
        this.radiusPerTick = perTick;
    }

    public void setDuration(int ticks) {
        this.duration = ticks;
    }

    public void setWaitTime(int ticks) {
        this.waitTime = ticks;
    }

    public void setSource(LivingEntity source) {
        this.source = source;
    }

    /** The cloud grows by its radius per tick and is gone once its wait time and duration have run out. */
    @Override
    public void serverTick() {
        radius += radiusPerTick;
        // A cloud shrunk below radius 0.5 stays here, unlike Minecraft, which removes it.
        if (++age >= waitTime + duration) remove();
    }
}

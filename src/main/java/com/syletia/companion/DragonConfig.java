/*
 * Reads every tunable number and switch for the companion-dragon plugin from the plugin's
 * config.yml, with a hard-coded default for each key. The constructor loads the file once, and
 * reload re-reads it from disk and swaps in the new FileConfiguration. The getters look their key
 * up in the current cfg on every call instead of caching values, so new settings apply as soon as
 * a reload finishes. Getters are grouped by the top-level section of their key.
 */
package com.syletia.companion;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * 配置访问器。
 * <p>所有数值都集中在这里读取，插件其他类只需持有本对象即可。
 * 修改 config.yml 后调用 /enderdragon reload 即可生效。</p>
 */
public final class DragonConfig {

    private final EnderDragonCompanionPlugin plugin;
    /**
     * Replaced on every reload. Because each getter reads from here at call time, holders of this
     * object see updated values without being rebuilt.
     */
    private FileConfiguration cfg;

    public DragonConfig(EnderDragonCompanionPlugin plugin) {
        this.plugin = plugin;
        // Loading in the constructor ensures cfg is set before any getter can be called.
        reload();
    }

    /** 重新加载 config.yml。 */
    public void reload() {
        // reloadConfig has to run before getConfig; otherwise getConfig would return the
        // configuration already held in memory instead of the file's current contents.
        plugin.reloadConfig();
        this.cfg = plugin.getConfig();
    }

    // ===== 孵化 =====
    public boolean oneDragonPerPlayer() {
        // Defaults to true when the key is missing from the file.
        return cfg.getBoolean("hatch.one-dragon-per-player", true);
    }

    // ===== 幼龙 =====
    public double babyScale() {
        return cfg.getDouble("baby.scale", 0.5);
    }

    public double babyFollowDistance() {
        return cfg.getDouble("baby.follow-distance", 4.0);
    }

    public double babyFollowHeight() {
        return cfg.getDouble("baby.follow-height-offset", 3.0);
    }

    public double babyFollowSpeed() {
        return cfg.getDouble("baby.follow-speed", 1.10);
    }

    public double babyAttackDistance() {
        return cfg.getDouble("baby.attack-distance", 3.5);
    }

    public int babyAttackCooldown() {
        // Cooldowns ending in ticks use server ticks, which run 20 per second at the normal rate,
        // so the default of 25 is 1.25 seconds.
        return cfg.getInt("baby.attack-cooldown-ticks", 25);
    }

    public double babyAttackDamage() {
        return cfg.getDouble("baby.attack-damage", 2.0);
    }

    public int babyGrowthSeconds() {
        // The info command also uses this value as the divisor for its growth percentage, so 1200
        // means twenty minutes to reach 100%.
        return cfg.getInt("baby.growth-seconds", 1200);
    }

    public boolean babyInvulnerable() {
        return cfg.getBoolean("baby.invulnerable", true);
    }

    public double babyTeleportRange() {
        return cfg.getDouble("baby.teleport-range", 200.0);
    }

    // ===== 成年 =====
    public double adultFollowDistance() {
        return cfg.getDouble("adult.follow-distance", 7.0);
    }

    public double adultFollowHeight() {
        return cfg.getDouble("adult.follow-height-offset", 6.0);
    }

    public double adultFollowSpeed() {
        return cfg.getDouble("adult.follow-speed", 0.90);
    }

    public double adultAttackDistance() {
        return cfg.getDouble("adult.attack-distance", 4.5);
    }

    public int adultAttackCooldown() {
        return cfg.getInt("adult.attack-cooldown-ticks", 20);
    }

    public double adultAttackDamage() {
        return cfg.getDouble("adult.attack-damage", 5.0);
    }

    // ===== 骑乘 =====
    public double rideSpeed() {
        return cfg.getDouble("ride.speed", 1.6);
    }

    public double rideVerticalSpeed() {
        return cfg.getDouble("ride.vertical-speed", 1.0);
    }

    /** 龙息技能冷却时间（秒）。 */
    public double breathCooldown() {
        // Measured in seconds, unlike the tick-based attack cooldowns above; the default of 3.0
        // equals 60 ticks.
        return cfg.getDouble("ride.breath-cooldown-seconds", 3.0);
    }

    /** 龙息攻击伤害。 */
    public double breathDamage() {
        return cfg.getDouble("ride.breath-damage", 6.0);
    }

    /** 龙息作用半径（格）。 */
    public double breathRadius() {
        return cfg.getDouble("ride.breath-radius", 3.0);
    }

    /** 龙息是否也能伤害玩家。 */
    public boolean breathDamagePlayers() {
        // Defaults to true, so breath hits players unless this key is set to false.
        return cfg.getBoolean("ride.breath-damage-players", true);
    }

    // ===== 生命值 =====
    public double initialHealth() {
        return cfg.getDouble("health.initial", 1.0);
    }

    public double healthPerDay() {
        // Daily increments paired with the start and cap values in this section; the default adds
        // 1.0 per day.
        return cfg.getDouble("health.per-day", 1.0);
    }

    public double healthMaxCap() {
        return cfg.getDouble("health.max-cap", -1.0);
    }

    // ===== 攻击力 =====
    public double attackDamageStart() {
        return cfg.getDouble("attack-damage.start", 1.0);
    }

    public double attackDamagePerDay() {
        // The default adds 0.2 per day to a start of 1.0, and 100.0 is the default cap.
        return cfg.getDouble("attack-damage.per-day", 0.2);
    }

    public double attackDamageMaxCap() {
        return cfg.getDouble("attack-damage.max-cap", 100.0);
    }

    // ===== 战斗 =====
    public double assistRange() {
        return cfg.getDouble("combat.assist-range", 16.0);
    }

    public double ramDistance() {
        return cfg.getDouble("combat.ram-distance", 2.5);
    }

    public boolean assistAgainstPlayers() {
        // Defaults to false, so assisting against players stays off unless the key enables it.
        return cfg.getBoolean("combat.assist-against-players", false);
    }

    public boolean retaliate() {
        return cfg.getBoolean("combat.retaliate", true);
    }

    // ===== 死亡 =====
    public boolean dropEgg() {
        // Defaults to true when the key is absent.
        return cfg.getBoolean("death.drop-egg", true);
    }
}

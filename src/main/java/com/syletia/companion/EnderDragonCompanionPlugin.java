/*
 * Plugin entry that builds the config, the PDC keys and the DragonManager, then restores saved
 * companions, wires the listener and command, and ticks every companion each server tick. Order
 * matters: config and keys are created before manager.loadAll, which reads both, and the manager
 * exists before the listener and command that receive this plugin. onDisable only cancels
 * scheduled tasks, because companion state lives in entity PDC tags that are read back on the next
 * enable.
 */
package com.syletia.companion;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 末影龙伙伴插件 —— 入口.
 * <p>
 * 负责创建 PDC 用的 {@link NamespacedKey}(业务代码通过实例方法访问 {@code keyOwner()} 等),
 * 装配 {@link DragonManager}、{@link DragonConfig}、监听器与命令,
 * 并在启用时恢复已加载世界中的末影龙, 在禁用时取消所有调度任务.
 */
public final class EnderDragonCompanionPlugin extends JavaPlugin {

    /**
     * Set in onEnable, so it is null before the plugin is enabled.
     */
    private static EnderDragonCompanionPlugin instance;

    // —— PersistentDataContainer 键 ——
    private NamespacedKey keyOwner;      // STRING: 归属玩家 UUID(标识这是末影龙伙伴)
    private NamespacedKey keyBaby;       // BYTE:   1=幼龙, 0=已成年
    private NamespacedKey keyHatched;    // LONG:   孵化时间戳(毫秒)
    private NamespacedKey keyLastDay;    // LONG:   上次记录的游戏日
    private NamespacedKey keyWolf;       // STRING: 伴生狼实体 UUID
    private NamespacedKey keyDragon;     // STRING: 狼记录的归属末影龙 UUID
    private NamespacedKey keySit;        // BYTE:   坐下状态 1=坐下 0=跟随
    private NamespacedKey keyWhistle;    // BYTE:   驯龙哨物品标记
    private NamespacedKey keyHatchDay;   // LONG:   孵化时的游戏日
    private NamespacedKey keyWhip;       // BYTE:   驯龙鞭物品标记

    private DragonManager manager;
    private DragonConfig config;

    public static EnderDragonCompanionPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        // 配置
        saveDefaultConfig();
        // Built after saveDefaultConfig, which writes the bundled config only when no file exists
        // yet.
        this.config = new DragonConfig(this);

        // PDC 键
        this.keyOwner = new NamespacedKey(this, "owner");
        this.keyBaby = new NamespacedKey(this, "baby");
        this.keyHatched = new NamespacedKey(this, "hatched");
        this.keyLastDay = new NamespacedKey(this, "lastday");
        this.keyWolf = new NamespacedKey(this, "wolf");
        this.keyDragon = new NamespacedKey(this, "dragon");
        this.keySit = new NamespacedKey(this, "sit");
        this.keyWhistle = new NamespacedKey(this, "whistle");
        this.keyHatchDay = new NamespacedKey(this, "hatchday");
        this.keyWhip = new NamespacedKey(this, "whip");

        // 装配
        this.manager = new DragonManager(this);
        // Runs after all keys are assigned; running it earlier would hand null keys to the PDC
        // calls.
        manager.loadAll();

        getServer().getPluginManager().registerEvents(new DragonListener(this), this);
        DragonCommand command = new DragonCommand(this);
        // The command must be declared in plugin.yml, otherwise getCommand returns null here.
        getCommand("enderdragon").setExecutor(command);
        getCommand("enderdragon").setTabCompleter(command);

        // 每 tick 更新所有末影龙伙伴
        getServer().getScheduler().runTaskTimer(this, manager::tickAll, 1L, 1L);

        // The count covers only dragons restored by loadAll, because nothing else has been hatched
        // yet.
        getLogger().info("末影龙伙伴插件已启用，共恢复 " + manager.size() + " 条龙");
    }

    @Override
    public void onDisable() {
        // Stops the per-tick timer; nothing is written here.
        getServer().getScheduler().cancelTasks(this);
        getLogger().info("末影龙伙伴插件已禁用");
    }

    public DragonManager getManager() {
        return manager;
    }

    public DragonConfig dragonConfig() {
        return config;
    }

    public NamespacedKey keyOwner() {
        return keyOwner;
    }

    public NamespacedKey keyBaby() {
        return keyBaby;
    }

    public NamespacedKey keyHatched() {
        return keyHatched;
    }

    public NamespacedKey keyLastDay() {
        return keyLastDay;
    }

    public NamespacedKey keyWolf() {
        return keyWolf;
    }

    public NamespacedKey keyDragon() {
        return keyDragon;
    }

    public NamespacedKey keySit() {
        return keySit;
    }

    public NamespacedKey keyWhistle() {
        return keyWhistle;
    }

    public NamespacedKey keyHatchDay() {
        return keyHatchDay;
    }

    public NamespacedKey keyWhip() {
        return keyWhip;
    }
}

/*
 * Keeps the in-memory registry of companion dragons, keyed by dragon entity UUID, and ties each
 * one to a hidden wolf and an owner. hatch turns a live dragon into a baby companion: it
 * configures the dragon, spawns its wolf, writes matching PDC tags on both entities and registers
 * the record. loadAll rebuilds the registry from those tags, so the tags are the state that
 * survives restarts, while the map itself is never saved. tickAll drives every registered
 * companion on each call, and respawnWolf and removeCompanion replace or delete the entities
 * behind a record. The plugin's PDC keys must exist before any of these run.
 */
package com.syletia.companion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** 管理所有末影龙伙伴: 注册、查询、tick、孵化、加载恢复. */
public final class DragonManager {

    /**
     * Supplies the config and every PDC key read or written here.
     */
    private final EnderDragonCompanionPlugin plugin;
    /**
     * Registering a companion whose dragon UUID is already present replaces the earlier entry.
     */
    private final Map<UUID, CompanionDragon> dragons = new HashMap<>();

    public DragonManager(EnderDragonCompanionPlugin plugin) {
        this.plugin = plugin;
    }

    public int size() {
        return dragons.size();
    }

    public void register(CompanionDragon cd) {
        dragons.put(cd.dragonId(), cd);
    }

    public void remove(UUID dragonId) {
        dragons.remove(dragonId);
    }

    /**
     * Returns null when the UUID is not registered; the Entity overload below behaves the same.
     */
    public CompanionDragon byDragon(UUID dragonId) {
        return dragons.get(dragonId);
    }

    public CompanionDragon byDragon(Entity entity) {
        return dragons.get(entity.getUniqueId());
    }

    /**
     * Scans every companion, so cost grows with their number; returns null if none has this wolf.
     */
    public CompanionDragon byWolf(UUID wolfId) {
        for (CompanionDragon cd : dragons.values()) {
            if (cd.wolfId().equals(wolfId)) return cd;
        }
        return null;
    }

    /**
     * If one owner has several dragons, which one comes back depends on HashMap iteration order.
     */
    public CompanionDragon forOwner(UUID ownerId) {
        for (CompanionDragon cd : dragons.values()) {
            if (cd.ownerId().equals(ownerId)) return cd;
        }
        return null;
    }

    /**
     * Matches dragon UUIDs only; wolf UUIDs need isOwnedWolf.
     */
    public boolean isOwned(UUID entityId) {
        return dragons.containsKey(entityId);
    }

    public boolean isOwnedWolf(UUID wolfId) {
        return byWolf(wolfId) != null;
    }

    /**
     * Live view of the map, so registering or removing while iterating it throws
     * ConcurrentModificationException.
     */
    public Collection<CompanionDragon> all() {
        return dragons.values();
    }

    public void tickAll() {
        // Iterating a snapshot keeps entries added or removed during a tick from disturbing this
        // loop.
        for (CompanionDragon cd : new ArrayList<>(dragons.values())) {
            // Catching per dragon means one failing companion is logged and the rest are still
            // ticked.
            try {
                cd.tick();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Tick 末影龙伙伴异常: " + cd.dragonId(), e);
            }
        }
    }

    /** 把一条末影龙转化为伙伴幼龙: 标记 PDC + 生成伙伴狼. */
    public void hatch(EnderDragon dragon, Player owner) {
        long now = System.currentTimeMillis();
        // Game day is full world time divided by 24000 ticks per day; for example, 50000 gives day
        // 2. It is stored as both the last day and the hatch day.
        long day = dragon.getWorld().getFullTime() / 24000L;

        // Keeps the dragon from despawning and, with gravity and physics off, from falling or
        // colliding.
        dragon.setPersistent(true);
        dragon.setRemoveWhenFarAway(false);
        dragon.setGravity(false);
        dragon.setNoPhysics(true);
        dragon.setCustomNameVisible(true);
        dragon.setCustomName("§d" + owner.getName() + " 的幼龙");

        prepareBehavior(dragon);
        // Raised before setMaxHealth so that later growth can set max health above the attribute's
        // default ceiling.
        raiseMaxHealthCap(dragon);
        dragon.getAttribute(Attribute.SCALE).setBaseValue(plugin.dragonConfig().babyScale());
        double initialHealth = plugin.dragonConfig().initialHealth();
        // Max health is set first because health cannot exceed it.
        dragon.setMaxHealth(initialHealth);
        dragon.setHealth(initialHealth);

        Wolf wolf = dragon.getWorld().spawn(dragon.getLocation(), Wolf.class);
        setupWolf(wolf, owner);

        // The owner tag is the marker loadAll looks for; without it the dragon is not restored.
        PersistentDataContainer pdc = dragon.getPersistentDataContainer();
        pdc.set(plugin.keyOwner(), PersistentDataType.STRING, owner.getUniqueId().toString());
        pdc.set(plugin.keyBaby(), PersistentDataType.BYTE, (byte) 1);
        pdc.set(plugin.keyHatched(), PersistentDataType.LONG, now);
        pdc.set(plugin.keyLastDay(), PersistentDataType.LONG, day);
        pdc.set(plugin.keyHatchDay(), PersistentDataType.LONG, day);
        // Storing the wolf UUID lets loadAll reattach the same wolf instead of spawning another.
        pdc.set(plugin.keyWolf(), PersistentDataType.STRING, wolf.getUniqueId().toString());
        pdc.set(plugin.keySit(), PersistentDataType.BYTE, (byte) 0);

        // The wolf's back-reference to its dragon is what respawnWolf matches on when clearing old
        // wolves.
        PersistentDataContainer wpdc = wolf.getPersistentDataContainer();
        wpdc.set(plugin.keyOwner(), PersistentDataType.STRING, owner.getUniqueId().toString());
        wpdc.set(plugin.keyDragon(), PersistentDataType.STRING, dragon.getUniqueId().toString());

        // Starts as a baby that is not sitting, matching the baby byte 1 and sit byte 0 written
        // above.
        CompanionDragon cd = new CompanionDragon(plugin, dragon.getUniqueId(), wolf.getUniqueId(),
                owner.getUniqueId(), true, false, now, day);
        register(cd);

        World w = dragon.getWorld();
        w.playSound(dragon.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 1.4f);
        Particle.DRAGON_BREATH.builder().data(1.0f).count(40).offset(1.0, 1.0, 1.0).extra(0.1)
                .location(dragon.getLocation().clone().add(0, 1, 0)).spawn();

        owner.sendMessage("§b幼年末影龙孵化了！它会像狼一样跟随你(右键可坐下/站起)，每天生命值 +1，成长后可以骑乘。");
    }

    /** 启用时扫描已加载世界的末影龙, 恢复带 PDC 标记的伙伴龙. */
    public void loadAll() {
        // Only entities loaded at this point are seen; dragons in unloaded chunks are not restored
        // here.
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (!(e instanceof EnderDragon dragon)) continue;
                PersistentDataContainer pdc = dragon.getPersistentDataContainer();
                if (!pdc.has(plugin.keyOwner(), PersistentDataType.STRING)) continue;

                UUID ownerId;
                // A malformed owner string skips this dragon rather than aborting the whole scan.
                try {
                    ownerId = UUID.fromString(pdc.get(plugin.keyOwner(), PersistentDataType.STRING));
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                // A missing byte defaults to 0, so an untagged dragon loads as an adult that is
                // standing.
                boolean baby = pdc.getOrDefault(plugin.keyBaby(), PersistentDataType.BYTE, (byte) 0) == 1;
                boolean sitting = pdc.getOrDefault(plugin.keySit(), PersistentDataType.BYTE, (byte) 0) == 1;
                // Missing timestamps fall back to the current time and current game day.
                long hatchedAt = pdc.getOrDefault(plugin.keyHatched(), PersistentDataType.LONG,
                        System.currentTimeMillis());
                long lastDay = pdc.getOrDefault(plugin.keyLastDay(), PersistentDataType.LONG,
                        world.getFullTime() / 24000L);

                dragon.setPersistent(true);
                dragon.setRemoveWhenFarAway(false);
                dragon.setGravity(false);
                dragon.setNoPhysics(true);
                prepareBehavior(dragon);
                raiseMaxHealthCap(dragon);
                // Adults get scale 1.0; only babies use the configured scale.
                dragon.getAttribute(Attribute.SCALE).setBaseValue(
                        baby ? plugin.dragonConfig().babyScale() : 1.0);

                Wolf wolf = null;
                String wolfIdStr = pdc.get(plugin.keyWolf(), PersistentDataType.STRING);
                if (wolfIdStr != null) {
                    try {
                        // Bukkit.getEntity finds only loaded entities, so a wolf that is unloaded,
                        // gone or not a Wolf leaves wolf null and a new one is spawned.
                        Entity we = Bukkit.getEntity(UUID.fromString(wolfIdStr));
                        if (we instanceof Wolf w) wolf = w;
                    } catch (IllegalArgumentException ignored) {
                        // 无效的狼 UUID —— 下面重新生成
                    }
                }
                if (wolf == null) {
                    wolf = dragon.getWorld().spawn(dragon.getLocation(), Wolf.class);
                    // getPlayer is null for an offline owner; setupWolf then skips setOwner but
                    // still tames the wolf.
                    setupWolf(wolf, Bukkit.getPlayer(ownerId));
                    // The new wolf is bound to its owner and dragon as at hatch, so respawnWolf and
                    // the stray cleanup can find it.
                    wolf.getPersistentDataContainer().set(plugin.keyOwner(), PersistentDataType.STRING,
                            ownerId.toString());
                    wolf.getPersistentDataContainer().set(plugin.keyDragon(), PersistentDataType.STRING,
                            dragon.getUniqueId().toString());
                    // The dragon's tag is updated so the next load finds this new wolf.
                    pdc.set(plugin.keyWolf(), PersistentDataType.STRING, wolf.getUniqueId().toString());
                }
                wolf.setSitting(sitting);

                CompanionDragon cd = new CompanionDragon(plugin, dragon.getUniqueId(),
                        wolf.getUniqueId(), ownerId, baby, sitting, hatchedAt, lastDay);
                register(cd);
                plugin.getLogger().info("已恢复末影龙: 龙 " + dragon.getUniqueId()
                        + " -> 玩家 " + ownerId + " (狼 " + wolf.getUniqueId() + ")");
            }
        }
    }

    /** 移除绑定该龙的旧狼, 为伙伴重新生成一只新狼. */
    public Wolf respawnWolf(CompanionDragon cd, EnderDragon dragon) {
        // Any exception is logged and null is returned, so callers must handle a null wolf.
        try {
            String expected = cd.dragonId().toString();
            // A copy is iterated because wolves are removed inside the loop.
            for (Entity w : new ArrayList<>(dragon.getWorld().getEntities())) {
                if (w instanceof Wolf oldWolf) {
                    String ownedDragon = oldWolf.getPersistentDataContainer()
                            .get(plugin.keyDragon(), PersistentDataType.STRING);
                    // Removes every wolf in the dragon's world tagged with this dragon, including
                    // the one currently bound; wolves in other worlds are left alone.
                    if (expected.equals(ownedDragon)) oldWolf.remove();
                }
            }
            Wolf wolf = dragon.getWorld().spawn(dragon.getLocation(), Wolf.class);
            setupWolf(wolf, cd.getOwner());
            wolf.getPersistentDataContainer().set(plugin.keyOwner(), PersistentDataType.STRING,
                    cd.ownerId().toString());
            wolf.getPersistentDataContainer().set(plugin.keyDragon(), PersistentDataType.STRING, expected);
            wolf.setSitting(cd.isSitting());
            cd.rebindWolf(wolf);
            return wolf;
        } catch (Exception e) {
            plugin.getLogger().warning("重新生成末影龙伙伴的狼失败: " + cd.dragonId());
            return null;
        }
    }

    /** 解除伙伴关系并删除对应的实体. */
    public void removeCompanion(CompanionDragon cd) {
        // The record is dropped even if the entities are not loaded, since Bukkit.getEntity
        // returns only loaded ones.
        dragons.remove(cd.dragonId());
        Entity dragon = Bukkit.getEntity(cd.dragonId());
        if (dragon != null) dragon.remove();
        Entity wolf = Bukkit.getEntity(cd.wolfId());
        if (wolf != null) wolf.remove();
    }

    /** 配置伙伴狼: 驯服、设主人、无敌、隐形、静音, 攻击力归零. */
    private void setupWolf(Wolf wolf, Player owner) {
        // With a null owner, the wolf is tamed but has no owner set.
        if (owner != null) wolf.setOwner(owner);
        wolf.setTamed(true);
        wolf.setSitting(false);
        // Invisible, silent and invulnerable, so players neither see nor hurt it.
        wolf.setInvisible(true);
        wolf.setSilent(true);
        wolf.setPersistent(true);
        wolf.setRemoveWhenFarAway(false);
        wolf.setInvulnerable(true);
        wolf.setCustomNameVisible(false);
        wolf.setCustomName("");
        AttributeInstance attack = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        // The attribute may be absent; when present, damage is zeroed so the wolf deals no hits.
        if (attack != null) attack.setBaseValue(0);
    }

    /** 清除原版 AI 目标, 固定 HOVER 阶段. */
    private void prepareBehavior(EnderDragon dragon) {
        // Goals are cleared and the target reset before the phase is fixed, so vanilla AI does not
        // move the dragon out of HOVER.
        Bukkit.getMobGoals().removeAllGoals(dragon);
        dragon.setTarget(null);
        dragon.setPhase(EnderDragon.Phase.HOVER);
    }

    /**
     * 通过反射取得底层 NMS 属性实例并调用 setMaxValue,
     * 把末影龙的最大生命值上限抬到 1e6.
     */
    private static void raiseMaxHealthCap(EnderDragon dragon) {
        try {
            // Without a max-health attribute, the cap is left unchanged.
            Object attr = dragon.getAttribute(Attribute.MAX_HEALTH);
            if (attr == null) return;
            // The field and method are looked up by name at run time, so whether this works
            // depends on the server's classes.
            Field h = attr.getClass().getDeclaredField("handle");
            h.setAccessible(true);
            Object nms = h.get(attr);
            nms.getClass().getMethod("setMaxValue", double.class).invoke(nms, 1.0E6D);
        } catch (Exception ignored) {
            // 反射失败则保持原上限
        }
    }
}

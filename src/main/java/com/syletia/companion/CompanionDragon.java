/*
 * Pairs an ender dragon with a wolf and an owner by UUID, and looks up the live entities through
 * Bukkit on every call rather than holding references. tick is the per-frame driver: it drops the
 * pair from the manager once the dragon is gone, and respawns a missing wolf through the manager.
 * It then mirrors health and attack onto the wolf, applies daily growth and baby growth, and
 * either steers under a rider or follows the wolf and joins its fights. The wolf picks targets and
 * the dragon acts on whatever the wolf is targeting. Wolf id, sit flag, baby flag and last day are
 * written to the dragon's persistent data container. Breath clouds spawned by breathe are kept in
 * a list so that tickBreathClouds can deal their damage on later ticks.
 */
package com.syletia.companion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * 末影龙-狼成对数据对象：持有双方 UUID，驱动跟随/战斗/骑乘/成长。
 */
public final class CompanionDragon {

    /**
     * Supplies the config, the manager and the persistent-data keys used throughout.
     */
    private final EnderDragonCompanionPlugin plugin;

    private final UUID dragonId;
    /**
     * Not final: rebindWolf swaps it when the manager respawns the wolf.
     */
    private UUID wolfId;
    private final UUID ownerId;

    private boolean baby;
    private boolean sitting;
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis in checkGrowth and
     * remainingGrowthSeconds.
     */
    private final long hatchedAt;
    /**
     * Measured in world days (full time / 24000), not in wall-clock time, and advanced only by
     * updateDayHealth.
     */
    private long lastDayChecked;

    /**
     * Both timestamps start at zero, so the first ram and the first breath always pass their
     * cooldown checks.
     */
    private long lastAttackTime;
    private long lastBreath;
    /**
     * Null when nobody is riding. tick fills it in if a player is found as a passenger without
     * going through tryMount.
     */
    private UUID riderId;

    /**
     * Clouds spawned by breathe; tickBreathClouds drops an entry once its cloud is no longer
     * valid.
     */
    private final List<AreaEffectCloud> activeBreathClouds = new ArrayList<>();
    /**
     * Keyed by victim UUID and shared across all clouds, so overlapping clouds hit one entity at
     * most once per 200 ms.
     */
    private final Map<UUID, Long> breathHitCooldown = new HashMap<>();

    /**
     * Only stores the arguments; no entity lookup or persistent-data write happens here.
     */
    public CompanionDragon(EnderDragonCompanionPlugin plugin,
                           UUID dragonId, UUID wolfId, UUID ownerId,
                           boolean baby, boolean sitting,
                           long hatchedAt, long lastDayChecked) {
        this.plugin = plugin;
        this.dragonId = dragonId;
        this.wolfId = wolfId;
        this.ownerId = ownerId;
        this.baby = baby;
        this.sitting = sitting;
        this.hatchedAt = hatchedAt;
        this.lastDayChecked = lastDayChecked;
    }

    public UUID dragonId() { return dragonId; }
    public UUID wolfId() { return wolfId; }
    public UUID ownerId() { return ownerId; }
    public boolean isBaby() { return baby; }
    public boolean isSitting() { return sitting; }

    public boolean isOwner(Player p) { return p.getUniqueId().equals(ownerId); }

    // ============================== 实体查询 ==============================

    public Player getOwner() { return Bukkit.getPlayer(ownerId); }

    /**
     * Returns null when the entity is unloaded or the UUID resolves to something other than a
     * dragon, so every caller null-checks.
     */
    public EnderDragon getDragon() {
        Entity e = Bukkit.getEntity(dragonId);
        return (e instanceof EnderDragon d) ? d : null;
    }

    public Wolf getWolf() {
        Entity e = Bukkit.getEntity(wolfId);
        return (e instanceof Wolf w) ? w : null;
    }

    /** 狼重生后重新绑定 */
    public void rebindWolf(Wolf wolf) {
        // The id is written back to the dragon's container so that the stored link points at the
        // new wolf rather than the dead one.
        this.wolfId = wolf.getUniqueId();
        EnderDragon dragon = getDragon();
        if (dragon != null) {
            dragon.getPersistentDataContainer().set(plugin.keyWolf(),
                    PersistentDataType.STRING, wolfId.toString());
        }
    }

    // ============================== 骑乘 ==============================

    public void setRider(Player p) {
        this.riderId = p.getUniqueId();
    }

    /**
     * 下龙时触发：清除骑手记录，再将狼拉回龙背附近。
     */
    public void clearRider() {
        this.riderId = null;
        pullWolfBack();
    }

    /**
     * 64 is 8 squared: the wolf is only teleported when it is in another world or more than 8
     * blocks from the dragon.
     */
    private void pullWolfBack() {
        EnderDragon dragon = getDragon();
        Wolf wolf = getWolf();
        if (dragon == null || wolf == null || !wolf.isValid() || wolf.isDead()) return;
        if (wolf.getWorld() != dragon.getWorld()
                || wolf.getLocation().distanceSquared(dragon.getLocation()) > 64) {
            wolf.teleport(dragon.getLocation());
        }
    }

    public void toggleSitting() {
        setSitting(!sitting);
    }

    /**
     * Updates the field, the wolf's own sitting state and the stored byte together, so the three
     * stay in agreement.
     */
    public void setSitting(boolean value) {
        this.sitting = value;
        Wolf wolf = getWolf();
        if (wolf != null) wolf.setSitting(value);
        EnderDragon dragon = getDragon();
        if (dragon != null) {
            dragon.getPersistentDataContainer().set(plugin.keySit(),
                    PersistentDataType.BYTE, (byte) (value ? 1 : 0));
        }
    }

    // ============================== 成长倒计时 ==============================

    public long remainingGrowthSeconds() {
        // Integer division floors the result; with 600 s configured and 599.5 s elapsed, (600000 -
        // 599500) / 1000 gives 0. Math.max keeps an overdue baby at 0 instead of a negative value.
        if (!baby) return 0;
        long total = plugin.dragonConfig().babyGrowthSeconds() * 1000L;
        long elapsed = System.currentTimeMillis() - hatchedAt;
        return Math.max(0, (total - elapsed) / 1000L);
    }

    // ============================== 每帧逻辑 ==============================

    public void tick() {
        // An unloaded dragon (null) leaves the pair registered, while an invalid or dead one is
        // removed from the manager.
        EnderDragon dragon = getDragon();
        if (dragon == null) return;       // 龙不在时不动
        if (!dragon.isValid() || dragon.isDead()) {
            plugin.getManager().remove(dragonId);
            return;
        }
        if (dragon.getPhase() == EnderDragon.Phase.DYING || dragon.getHealth() <= 0) return;
        // The dragon is held in HOVER every tick so its vanilla phase logic does not fight the
        // teleports done below.
        if (dragon.getPhase() != EnderDragon.Phase.HOVER) dragon.setPhase(EnderDragon.Phase.HOVER);

        Wolf wolf = getWolf();
        if (wolf == null || !wolf.isValid() || wolf.isDead()) {
            // If the respawn fails the whole tick is skipped, because every later step needs a
            // wolf.
            wolf = plugin.getManager().respawnWolf(this, dragon);
            if (wolf == null) return;
        }

        // Runs only when tick happens to fall on a world time that is a multiple of 100 ticks.
        if (dragon.getWorld().getFullTime() % 100 == 0) cleanupStrayWolves(dragon);

        updateDayHealth(dragon);
        syncHealth(dragon, wolf);
        syncWolfAttack(wolf, dragon);
        tickBreathClouds(dragon);

        // Sitting is re-applied every tick in case the wolf's state was changed elsewhere.
        if (wolf.isSitting() != sitting) wolf.setSitting(sitting);

        if (baby) {
            checkGrowth(dragon);
        }

        // Riding is handled before the sitting check, so a sitting dragon can still be flown.
        // Follow and combat are skipped while a rider is aboard.
        Player rider = resolveRider(dragon);
        if (rider != null && rider.isOnline()) {
            if (riderId == null) riderId = rider.getUniqueId();
            rider.setFallDistance(0);
            steer(dragon, rider);
            moveWolfToDragon(wolf, dragon);
            return;
        }
        // The rider left by some path other than clearRider, so it is called here to reset riderId
        // and pull the wolf back.
        if (riderId != null) clearRider();

        if (sitting) return;
        if (dragon.getWorld() != wolf.getWorld()) {
            wolf.teleport(dragon.getLocation());
            return;
        }
        followWolf(dragon, wolf);
        tickCombat(dragon, wolf);
    }

    // ============================== 血量镜像 ==============================

    private void syncHealth(EnderDragon dragon, Wolf wolf) {
        // The wolf copies the dragon's max health and then its current health, in that order, so
        // the copied health never exceeds the wolf's max.
        double max = dragon.getMaxHealth();
        double hp = dragon.getHealth();
        if (wolf.getMaxHealth() != max) wolf.setMaxHealth(max);
        if (wolf.getHealth() != hp) wolf.setHealth(hp);
    }

    // ============================== 狼属性镜像 ==============================

    private void syncWolfAttack(Wolf wolf, EnderDragon dragon) {
        // The wolf's base attack follows the dragon's day-based damage, so its bites grow at the
        // same rate as the dragon's rams.
        double atk = currentAttackDamage(dragon);
        AttributeInstance attr = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        if (attr != null && attr.getBaseValue() != atk) attr.setBaseValue(atk);
    }

    // ============================== 骑乘 ==============================

    private Player resolveRider(EnderDragon dragon) {
        // The first Player passenger counts as the rider; other passengers are ignored.
        for (Entity pass : dragon.getPassengers()) if (pass instanceof Player p) return p;
        return null;
    }

    private void steer(EnderDragon dragon, Player rider) {
        // Movement follows the rider's keys and view, not the dragon's own facing.
        Input in = rider.getCurrentInput();
        Location pl = rider.getLocation();

        Vector forward = pl.getDirection().normalize();
        double rad = Math.toRadians(pl.getYaw());
        // This vector lies flat and at right angles to the rider's yaw. At yaw 0 (facing +Z) it is
        // (1, 0, 0), so the left key adds it and the right key subtracts it.
        Vector left = new Vector(Math.cos(rad), 0, Math.sin(rad));

        Vector m = new Vector();
        if (in.isForward()) m.add(forward);
        if (in.isBackward()) m.subtract(forward);
        if (in.isLeft()) m.add(left);
        if (in.isRight()) m.subtract(left);

        boolean moving = m.lengthSquared() > 0.0001;
        double speed = plugin.dragonConfig().rideSpeed();
        // Normalising before scaling keeps diagonal movement at the same speed as straight
        // movement. Jump is added afterwards, so climbing is not slowed by the horizontal input.
        if (moving) m.normalize().multiply(speed);
        if (in.isJump()) m.setY(m.getY() + plugin.dragonConfig().rideVerticalSpeed());
        // With no keys held, a tiny leftover vector is zeroed so the dragon stays exactly in
        // place.
        if (m.lengthSquared() < 0.0001) { m = new Vector(); }

        Location newLoc = dragon.getLocation().clone().add(m);
        // The dragon's yaw is turned 180 degrees from the rider's, the same offset that
        // faceDirection and faceLocation use. The pitch is half the rider's, clamped to ±30: a
        // pitch of 80 gives 40, which becomes 30.
        float yaw = normalizeYaw(pl.getYaw() + 180f);
        float pitch = Math.max(-30f, Math.min(30f, pl.getPitch() * 0.5f));
        newLoc.setYaw(yaw);
        newLoc.setPitch(pitch);
        dragon.teleport(newLoc);
        dragon.setRotation(yaw, pitch);
        dragon.setBodyYaw(yaw);
    }

    /**
     * 骑乘时把离得太远的狼搬到龙身边。
     */
    private void moveWolfToDragon(Wolf wolf, EnderDragon dragon) {
        // 9 is 3 squared, a tighter leash than the 8 blocks in pullWolfBack, so the wolf is kept
        // close to the dragon while it is flying.
        if (wolf.getWorld() != dragon.getWorld()
                || wolf.getLocation().distanceSquared(dragon.getLocation()) > 9) {
            wolf.teleport(dragon.getLocation());
        }
    }

    // ============================== 跟随 ==============================

    private void followWolf(EnderDragon dragon, Wolf wolf) {
        // The target point is this many blocks above the wolf, and it differs for baby and adult
        // dragons.
        double hover = baby ? plugin.dragonConfig().babyFollowHeight() : plugin.dragonConfig().adultFollowHeight();
        Location wp = wolf.getLocation();

        // 用「龙 → 目标」的距离决定移动：太远时把狼传送到龙身边，否则按配置速度匀速飞向目标，每帧步长上限就是配置的速度。
        Location targetLoc = wp.clone().add(0, hover, 0);
        Vector toTarget = targetLoc.toVector().subtract(dragon.getLocation().toVector());
        double dist = toTarget.length();
        // Past 120 blocks the dragon does not fly back. Instead the wolf is brought to the dragon.
        if (dist > 120) {
            wolf.teleport(dragon.getLocation());
            faceLocation(dragon, wolf.getLocation());
            return;
        }

        double speed = baby ? plugin.dragonConfig().babyFollowSpeed() : plugin.dragonConfig().adultFollowSpeed();
        // Capping the step at the remaining distance stops overshoot: with speed 0.8 and 0.5
        // blocks left, the dragon moves 0.5.
        double step = Math.min(speed, dist);
        long tick = dragon.getWorld().getFullTime();
        // A small vertical sway of ±0.04 blocks. Adding the entity id shifts the phase so that
        // different dragons do not bob in step.
        double bob = Math.sin(tick * 0.12 + dragon.getEntityId()) * 0.04;

        Vector move;
        // When the dragon is already on target, normalising a zero vector is avoided and only the
        // bob is applied.
        if (dist < 0.001) move = new Vector(0, bob, 0);
        else {
            move = toTarget.normalize().multiply(step);
            move.setY(move.getY() + bob);
        }

        Location newLoc = dragon.getLocation().clone().add(move);
        newLoc.setYaw(dragon.getYaw());
        newLoc.setPitch(dragon.getPitch());
        dragon.teleport(newLoc);
        // Below 0.1 blocks of movement the dragon faces the wolf instead of its direction of
        // travel, which avoids jitter from tiny moves.
        if (move.lengthSquared() > 0.01) faceDirection(dragon, move);
        else faceLocation(dragon, wolf.getLocation());
    }

    // ============================== 战斗协助 ==============================

    private void tickCombat(EnderDragon dragon, Wolf wolf) {
        LivingEntity target = wolf.getTarget();
        if (target == null) return;

        DragonConfig cfg = plugin.dragonConfig();
        double assistRange = cfg.assistRange();
        if (target.getWorld() != dragon.getWorld()) return;
        // The range is measured from the dragon to the target in 3D, before the enemy check and
        // the cooldown.
        if (dragon.getLocation().distance(target.getLocation()) > assistRange) return;

        // 已经死掉 / 是自己 / 是主人 / 是另一条友军龙或其配套狼 / 不属于我们认可的"敌人"类别
        if (!isEnemy(target, dragon, cfg)) return;

        // 攻击冷却（狼本身也有攻击间隔，这里是"龙撞"的节奏）
        long now = System.currentTimeMillis();
        int cdTicks = baby ? cfg.babyAttackCooldown() : cfg.adultAttackCooldown();
        // The cooldown is configured in ticks and converted at 50 ms per tick: 20 ticks means 1000
        // ms between rams.
        if (now - lastAttackTime < cdTicks * 50L) return;

        // 攻击距离（成龙/幼龙各自配置）
        double atkDist = baby ? cfg.babyAttackDistance() : cfg.adultAttackDistance();
        // The aim point is one block above the target's feet.
        Vector toTarget = target.getLocation().add(0, 1, 0).toVector().subtract(dragon.getLocation().toVector());
        // The attack distance is compared against horizontal distance only, so a target directly
        // below counts as in range whatever the height gap.
        double distance = Math.sqrt(toTarget.getX() * toTarget.getX() + toTarget.getZ() * toTarget.getZ());

        if (distance > atkDist) {
            // 距离太远：极速飞向 target
            double dashSpeed = (baby ? cfg.babyFollowSpeed() : cfg.adultFollowSpeed()) * 1.6;
            double dist3d = toTarget.length();
            if (dist3d > 0.001) {
                double step = Math.min(dashSpeed, dist3d);
                Vector delta = toTarget.normalize().multiply(step);
                Location newLoc = dragon.getLocation().clone().add(delta);
                newLoc.setYaw(dragon.getYaw());
                newLoc.setPitch(dragon.getPitch());
                dragon.teleport(newLoc);
                faceDirection(dragon, toTarget.normalize());
            }
            return;
        }

        // 距离合适：朝目标头部位置冲过去 → 撞击
        lastAttackTime = now;
        // The hit lands before the lunge, so the knockback points away from where the dragon came
        // from; from the lunge point above the target it would have no horizontal part.
        ramAttack(dragon, target, cfg);
        Location ramTarget = target.getLocation().clone().add(0, 1, 0);
        ramTarget.setYaw(dragon.getYaw());
        ramTarget.setPitch(dragon.getPitch());
        dragon.teleport(ramTarget);
        faceDirection(dragon, toTarget.normalize());
    }

    /** 龙碰撞攻击：造成伤害 + 强力击退 + 巨响 */
    private void ramAttack(EnderDragon dragon, LivingEntity target, DragonConfig cfg) {
        // Damage uses the same day-scaled value that is given to the wolf.
        double damage = currentAttackDamage(dragon);
        target.damage(damage, dragon);

        // 击退方向：从龙指向 target
        Vector knock = target.getLocation().toVector().subtract(dragon.getLocation().toVector());
        knock.setY(0);
        // If the dragon is straight above the target there is no horizontal direction, and no
        // knockback is added. Otherwise the push is 0.6 sideways and 0.3 upward, added to the
        // target's current velocity.
        if (knock.lengthSquared() > 0.0001) {
            knock.normalize().multiply(0.6).setY(0.3);
            target.setVelocity(target.getVelocity().add(knock));
        }

        dragon.getWorld().playSound(dragon.getLocation(),
                Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 1.0f);
    }

    /** 随已存活天数成长的攻击力（按配置的起始值、每日增量和上限） */
    private double currentAttackDamage(EnderDragon dragon) {
        DragonConfig cfg = plugin.dragonConfig();
        // This is the current world day; the stored hatch day is subtracted from it.
        long daysAlive = dragon.getWorld().getFullTime() / 24000L;
        // 用当前日 - 孵化日来算（孵化日存 PDC）
        long spawnDay = dragon.getPersistentDataContainer().getOrDefault(
                plugin.keyHatchDay(), PersistentDataType.LONG, daysAlive);
        long days = daysAlive - spawnDay;
        // Worked example: start 6, per day 1, cap 20, hatched on day 10 and now day 15 gives 6 + 5
        // = 11; on day 30 it would be 26, capped to 20.
        double dmg = cfg.attackDamageStart() + days * cfg.attackDamagePerDay();
        return Math.min(dmg, cfg.attackDamageMaxCap());
    }

    /** 让狼优先锁定攻击者 */
    public void retaliate(LivingEntity attacker) {
        if (!plugin.dragonConfig().retaliate()) return;
        Wolf wolf = getWolf();
        if (wolf == null) return;
        // getDragon may return null here, in which case isEnemy rejects the attacker and the wolf
        // keeps its current target.
        if (isEnemy(attacker, getDragon(), plugin.dragonConfig())) wolf.setTarget(attacker);
    }

    /** 通用敌方判定，反击锁定 / 龙撞攻击都用它。 */
    private boolean isEnemy(LivingEntity e, EnderDragon dragon, DragonConfig cfg) {
        // The cheap identity and ownership checks run first. Dragons and wolves owned through the
        // manager are never enemies, even if they belong to other players.
        if (e == null || dragon == null || !e.isValid() || e.isDead()) return false;
        if (e.equals(dragon) || e.equals(getOwner())) return false;
        if (e instanceof EnderDragon ed && plugin.getManager().isOwned(ed.getUniqueId())) return false;
        if (e instanceof Wolf w && plugin.getManager().isOwnedWolf(w.getUniqueId())) return false;
        if (e.getWorld() != dragon.getWorld()) return false;
        if (e instanceof Player && !cfg.assistAgainstPlayers()) return false;
        // Only monsters, hostile Enemy types and players qualify, and players get this far only
        // when assisting against them is enabled. Passive mobs are never targeted.
        return (e instanceof Monster) || (e instanceof Enemy) || (e instanceof Player);
    }

    // ============================== 朝向 ==============================

    private void faceDirection(EnderDragon dragon, Vector vel) {
        double x = vel.getX(), y = vel.getY(), z = vel.getZ();
        // The same 180-degree offset as in steer. Pitch comes from the vertical part over the
        // horizontal length, so moving straight up gives 90.
        float yaw = normalizeYaw((float) Math.toDegrees(Math.atan2(-x, z)) + 180f);
        double horiz = Math.sqrt(x * x + z * z);
        double pitch = Math.toDegrees(Math.atan2(y, horiz));
        dragon.setRotation(yaw, (float) pitch);
        dragon.setBodyYaw(yaw);
    }

    private void faceLocation(EnderDragon dragon, Location target) {
        Vector d = target.toVector().subtract(dragon.getLocation().toVector());
        // A direction shorter than 0.01 blocks leaves the rotation unchanged instead of producing
        // an undefined angle.
        if (d.lengthSquared() < 0.0001) return;
        float yaw = normalizeYaw((float) Math.toDegrees(Math.atan2(-d.getX(), d.getZ())) + 180f);
        double horiz = Math.sqrt(d.getX() * d.getX() + d.getZ() * d.getZ());
        double pitch = Math.toDegrees(Math.atan2(d.getY(), horiz));
        dragon.setRotation(yaw, (float) pitch);
        dragon.setBodyYaw(yaw);
    }

    /** 把 yaw 规范化到 [-180, 180]。 */
    private static float normalizeYaw(float yaw) {
        // Java's % keeps the sign, so the result is folded back: 350 becomes -10 and -350 becomes
        // 10, while exactly ±180 is left as it is.
        yaw = yaw % 360f;
        if (yaw > 180f) yaw -= 360f;
        else if (yaw < -180f) yaw += 360f;
        return yaw;
    }

    // ============================== 以日计算成长 + 回血 ==============================

    private void updateDayHealth(EnderDragon dragon) {
        World world = dragon.getWorld();
        long day = world.getFullTime() / 24000L;
        // A whole world day has to pass since the last check. Several skipped days are applied
        // together through daysElapsed.
        if (day <= lastDayChecked) return;
        long daysElapsed = day - lastDayChecked;
        // The new day is recorded before the stats change, so the same day can never be applied
        // twice.
        lastDayChecked = day;

        dragon.getPersistentDataContainer().set(plugin.keyLastDay(),
                PersistentDataType.LONG, day);

        DragonConfig cfg = plugin.dragonConfig();
        double perDay = cfg.healthPerDay();
        double capVal = cfg.healthMaxCap();
        double oldMax = dragon.getMaxHealth();
        double potentialMax = oldMax + perDay * daysElapsed;
        // A cap of zero or below means no cap. Example: max 200, 10 per day, 3 days and cap 220
        // give a potential 230, which is capped to 220; health 150 rises to 180.
        double newMax = (capVal > 0) ? Math.min(potentialMax, capVal) : potentialMax;
        double oldHp = dragon.getHealth();
        double newHp = Math.min(oldHp + perDay * daysElapsed, newMax);
        dragon.setMaxHealth(newMax);
        dragon.setHealth(newHp);
        Player owner = getOwner();
        if (owner != null && owner.isOnline()) {
            owner.sendMessage("§b新的一天！你的末影龙生命值提升为 §c" + (int) newHp + "§b/§c" + (int) newMax +
                    "§b，攻击力提升为 §c" + (int) currentAttackDamage(dragon));
        }
    }

    // ============================== 成长 ==============================

    private void checkGrowth(EnderDragon dragon) {
        long now = System.currentTimeMillis();
        // Growth waits for real elapsed time since hatching, not for world days.
        if (now - hatchedAt < plugin.dragonConfig().babyGrowthSeconds() * 1000L) {
            return;
        }
        grow(dragon);
    }

    /**
     * Skips the timer, but does nothing if the dragon is not loaded or is already an adult.
     */
    public void growNow() {
        EnderDragon dragon = getDragon();
        if (dragon == null) return;
        if (baby) grow(dragon);
    }

    private void grow(EnderDragon dragon) {
        // The baby flag is cleared in memory and in the stored byte together, and the scale is
        // reset to full size.
        this.baby = false;
        dragon.getPersistentDataContainer().set(plugin.keyBaby(),
                PersistentDataType.BYTE, (byte) 0);
        dragon.getAttribute(Attribute.SCALE).setBaseValue(1.0);
        Player owner = getOwner();
        dragon.setCustomName("§5" + (owner == null ? "未知玩家" : owner.getName()) + " 的末影龙");

        World w = dragon.getWorld();
        Location loc = dragon.getLocation();
        w.playSound(loc, Sound.ENTITY_ENDER_DRAGON_GROWL, 3.0f, 0.6f);
        Particle.DRAGON_BREATH.builder().data(1.0f).count(80).offset(2, 2, 2).extra(0.2)
                .location(loc.clone().add(0, 2, 0)).spawn();

        if (owner != null && owner.isOnline())
            owner.sendMessage("§d你的末影龙长大了！现在可以右键骑乘它。");
    }

    // ============================== 龙息 ==============================

    public void breathe(Player rider) {
        EnderDragon dragon = getDragon();
        if (dragon == null) return;
        DragonConfig cfg = plugin.dragonConfig();

        long now = System.currentTimeMillis();
        // The cooldown is configured in seconds and lastBreath is set only when a breath actually
        // fires.
        if (now - lastBreath < cfg.breathCooldown() * 1000.0) return;
        lastBreath = now;

        World world = dragon.getWorld();
        Vector dir = rider.getLocation().getDirection().normalize();
        // The mouth sits 3.5 blocks along the rider's look direction and 1.5 blocks up, so the
        // breath follows where the rider looks rather than the dragon's facing.
        Location mouth = dragon.getLocation().clone().add(dir.clone().multiply(3.5)).add(0, 1.5, 0);
        world.playSound(dragon.getLocation(),
                Sound.ENTITY_ENDER_DRAGON_GROWL, 4.0f, 0.6f);
        Particle.DRAGON_BREATH.builder().data(1.0f).count(40).offset(0.6, 0.4, 0.6).extra(0.02)
                .location(mouth).spawn();

        float radius = (float) cfg.breathRadius();
        // Twenty clouds are spaced 2.5 blocks apart, a line running from the mouth out to 47.5
        // blocks. Each one lasts 80 ticks, starts at once, keeps a fixed radius and drifts along
        // the line.
        for (int i = 0; i < 20; i++) {
            Location cloudLoc = mouth.clone().add(dir.clone().multiply(i * 2.5));
            AreaEffectCloud cloud = world.spawn(cloudLoc, AreaEffectCloud.class);
            cloud.setParticle(Particle.DRAGON_BREATH, 1.0f);
            cloud.setRadius(radius);
            cloud.setDuration(80);
            cloud.setWaitTime(0);
            cloud.setRadiusPerTick(0.0f);
            cloud.setVelocity(dir.clone().multiply(0.3));
            cloud.setSource(dragon);
            // Tracking the cloud lets tickBreathClouds apply the configured damage with this
            // plugin's own exclusions.
            activeBreathClouds.add(cloud);
        }
    }

    // ============================== 狼重生清理残留 ==============================

    private void cleanupStrayWolves(EnderDragon dragon) {
        Wolf current = getWolf();
        String dragonIdStr = dragonId().toString();
        for (Entity e : dragon.getWorld().getEntities()) {
            // Removes every other wolf in the world whose stored dragon id matches this dragon,
            // leaving only the current wolf.
            if (!(e instanceof Wolf w) || w.equals(current)) continue;
            String bound = w.getPersistentDataContainer().get(plugin.keyDragon(),
                    PersistentDataType.STRING);
            if (dragonIdStr.equals(bound)) w.remove();
        }
    }

    // ============================== 龙之吐息云区对目标施加伤害 ==============================

    private void tickBreathClouds(EnderDragon dragon) {
        if (activeBreathClouds.isEmpty()) return;
        DragonConfig cfg = plugin.dragonConfig();
        Player owner = getOwner();
        long now = System.currentTimeMillis();
        Iterator<AreaEffectCloud> it = activeBreathClouds.iterator();
        while (it.hasNext()) {
            AreaEffectCloud cloud = it.next();
            // Clouds that have expired are dropped from the list so it does not keep growing.
            if (!cloud.isValid() || cloud.isDead()) { it.remove(); continue; }
            double radius = cloud.getRadius();
            // The search covers a box reaching the cloud's radius in every direction, so corners
            // beyond the round cloud are included.
            for (Entity e : cloud.getWorld().getNearbyEntities(cloud.getLocation(), radius, radius, radius)) {
                if (!(e instanceof LivingEntity le)) continue;
                if (le.equals(dragon)) continue;
                if (owner != null && le.equals(owner)) continue;
                // The rider, the owner, this dragon and any owned dragon or wolf are never hit by
                // their own breath.
                if (dragon.getPassengers().contains(le)) continue;
                if (le instanceof EnderDragon ed && plugin.getManager().isOwned(ed.getUniqueId())) continue;
                if (le instanceof Wolf w && plugin.getManager().isOwnedWolf(w.getUniqueId())) continue;
                if (le instanceof Player && !cfg.breathDamagePlayers()) continue;
                Long prev = breathHitCooldown.get(le.getUniqueId());
                // Each victim takes at most one hit per 200 ms across all clouds; the stamp is
                // updated just before the damage is dealt.
                if (prev != null && now - prev < 200) continue;
                breathHitCooldown.put(le.getUniqueId(), now);
                le.damage(cfg.breathDamage(), dragon);
            }
        }
        // Stamps older than 2 seconds are cleared, so the map only holds recently hit entities.
        breathHitCooldown.entrySet().removeIf(en ->
                now - en.getValue() > 2000);
    }

    // ============================== 手动骑乘 ==============================

    /** 把骑手塞到龙背 + 记入 riderId，下一帧 tick 会把狼搬到龙背。 */
    public boolean tryMount(Player rider) {
        EnderDragon dragon = getDragon();
        // Baby dragons cannot be ridden, and riderId is recorded only after the passenger is
        // actually added.
        if (dragon == null || baby) return false;
        if (dragon.getWorld() != rider.getWorld()
                || rider.getLocation().distanceSquared(dragon.getLocation()) > 1024) return false; // 32 格内
        if (!dragon.addPassenger(rider)) return false;
        setRider(rider);
        return true;
    }
}

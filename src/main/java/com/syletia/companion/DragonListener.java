/*
 * Routes player and entity events to companion dragons. Clicking an egg hatches one, and clicking
 * a dragon or using a held stick mounts it or switches it between sitting and following. A rider's
 * arm swing makes it breathe, and damage, death and dismount events update the companion. Each
 * handler first resolves the CompanionDragon through the plugin's manager, by dragon UUID or by
 * owner UUID, and returns quietly when none is found, so other dragons pass through untouched.
 * Whip and whistle sticks are recognised only by a marker key in their persistent data.
 */
package com.syletia.companion;

import io.papermc.paper.event.player.PlayerArmSwingEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/** Handles all gameplay interactions between players and their companion dragons. */
public final class DragonListener implements Listener {

    /**
     * Supplies the companion manager, the config flags and the item keys; every handler reads them
     * through it on each event.
     */
    private final EnderDragonCompanionPlugin plugin;

    public DragonListener(EnderDragonCompanionPlugin plugin) {
        this.plugin = plugin;
    }

    /** Right-click a dragon egg to hatch a companion dragon. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEggInteract(PlayerInteractEvent event) {
        // Only block clicks matter here; air clicks are left to the whistle and whip handlers.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Only handle the main hand.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // Guards against a missing block before reading its type; clicks on any other block
        // proceed normally.
        if (event.getClickedBlock() == null || event.getClickedBlock().getType() != Material.DRAGON_EGG) {
            return;
        }
        // Cancelled before the ownership check, so the egg's own right-click behaviour never runs,
        // even when hatching is refused.
        event.setCancelled(true);
        Player player = event.getPlayer();
        // With one-dragon-per-player enabled, an owner who already has a companion is refused and
        // the egg stays in place.
        if (plugin.dragonConfig().oneDragonPerPlayer()
                && plugin.getManager().forOwner(player.getUniqueId()) != null) {
            player.sendMessage("§c你已经拥有一条末影龙了！");
            return;
        }
        Location location = event.getClickedBlock().getLocation();
        // The egg block is removed before spawning, so hatching consumes it.
        event.getClickedBlock().setType(Material.AIR);
        // The offset centres the dragon on the block and lifts it clear of the ground: an egg at
        // block 10, 64, -3 spawns the dragon at 10.5, 65.2, -2.5.
        EnderDragon dragon = location.getWorld().spawn(
                location.clone().add(0.5, 1.2, 0.5), EnderDragon.class);
        // The manager registers the new dragon against this player, after which lookups by dragon
        // or owner find it.
        plugin.getManager().hatch(dragon, player);
    }

    /** Right-click on a companion dragon to mount it or toggle sit/follow. */
    @EventHandler
    public void onDragonInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof EnderDragon dragon)) {
            return;
        }
        // Dragons unknown to the manager are left alone, without cancelling the event.
        CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
        if (companion == null) {
            return;
        }
        // Cancelled before the hand check, so the off-hand copy of the click is suppressed as
        // well.
        event.setCancelled(true);
        // The event comes once for each hand; only the main hand acts, so one click toggles once.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        if (!companion.isOwner(player)) {
            player.sendMessage("§c这不是你的末影龙！");
            return;
        }
        // A player already riding something, including this dragon, gets no action.
        if (player.getVehicle() != null) {
            return;
        }
        // Whip stick in the main hand toggles sit/follow.
        if (isWhip(player.getInventory().getItemInMainHand())) {
            toggleSit(player, companion);
            return;
        }
        boolean empty = player.getInventory().getItemInMainHand().getType().isAir();
        // Babies handle every non-whip click here and return, so the whistle, sneak and mount
        // branches below only see adults.
        if (companion.isBaby()) {
            // Right-click a baby toggles sitting. Babies cannot be mounted, so any
            // non-empty hand gets a feeding hint instead.
            if (!empty) {
                player.sendMessage("§e幼龙不需要喂食，请空手右键让它坐下/站起。");
                return;
            }
            companion.toggleSitting();
            if (companion.isSitting()) {
                player.sendMessage("§7末影龙坐下了，不再跟随你。再次右键让它站起来。");
            } else {
                player.sendMessage("§7末影龙站了起来，继续跟随你。");
            }
            return;
        }
        // Whistle stick mounts the dragon (works for adults only; babies cannot be mounted).
        if (isWhistle(player.getInventory().getItemInMainHand())) {
            // On failure the message is chosen by checking the companion's state after the
            // attempt.
            if (companion.tryMount(player)) {
                player.sendMessage("§b你吹响驯龙哨，骑上了末影龙！§7(空格上升 / 左键喷吐龙息 / 潜行下龙)");
            } else if (companion.isBaby()) {
                player.sendMessage("§c幼龙还太小，无法骑乘。");
            } else {
                player.sendMessage("§c无法骑乘：离龙太远或龙不可用。");
            }
            return;
        }
        // Sneak + right-click toggles sit/follow (empty hand).
        if (player.isSneaking()) {
            if (!empty) {
                player.sendMessage("§e请空手右键。");
                return;
            }
            companion.toggleSitting();
            if (companion.isSitting()) {
                player.sendMessage("§7末影龙坐下了，不再跟随你。再次右键让它站起来。");
            } else {
                player.sendMessage("§7末影龙站了起来，继续跟随你。");
            }
            return;
        }
        // Plain right-click (empty hand) attempts to mount.
        if (!empty) {
            player.sendMessage("§e请空手右键骑乘。");
            return;
        }
        if (companion.tryMount(player)) {
            player.sendMessage("§b你骑上了末影龙！§7(W 飞行 / 空格上升 / 左键喷吐龙息 / 潜行下龙)");
        } else {
            player.sendMessage("§c无法骑乘。");
        }
    }

    /** Right-click with a whistle stick (in the air) to mount the dragon from range. */
    @EventHandler
    public void onWhistleUse(PlayerInteractEvent event) {
        // Only main-hand clicks in the air count; a right-click on a dragon arrives as
        // PlayerInteractEntityEvent instead.
        if (event.getAction() != Action.RIGHT_CLICK_AIR || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        // Unlike the entity click, this path finds the dragon by owner UUID, so the player need
        // not aim at it.
        if (!isWhistle(player.getInventory().getItemInMainHand())) {
            return;
        }
        if (player.getVehicle() != null) {
            return;
        }
        CompanionDragon companion = plugin.getManager().forOwner(player.getUniqueId());
        if (companion == null) {
            player.sendMessage("§c你没有驯服的末影龙。");
            return;
        }
        // When tryMount fails the reason is picked by elimination: a baby first, then no live
        // dragon entity, and otherwise distance is reported.
        if (companion.tryMount(player)) {
            player.sendMessage("§b你吹响驯龙哨，骑上了末影龙！§7(空格上升 / 左键喷吐龙息 / 潜行下龙)");
        } else if (companion.isBaby()) {
            player.sendMessage("§c幼龙还太小，无法骑乘，等它长大吧。");
        } else if (companion.getDragon() == null) {
            player.sendMessage("§c你的末影龙不在这个世界。");
        } else {
            player.sendMessage("§c离你的末影龙太远了（需要 32 格以内）。");
        }
    }

    /** Rider left-click makes the dragon breathe. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onArmSwing(PlayerArmSwingEvent event) {
        // Only main-hand swings count.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        // Only players currently riding an ender dragon are considered; everyone else swings
        // normally.
        if (!(player.getVehicle() instanceof EnderDragon dragon)) {
            return;
        }
        CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
        // Babies never breathe, and a non-owner riding the dragon cannot trigger it.
        if (companion == null || companion.isBaby()) {
            return;
        }
        if (!companion.isOwner(player)) {
            return;
        }
        companion.breathe(player);
    }

    /** A companion dragon strikes back at whoever hurt it. */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Damage already cancelled by an earlier handler draws no retaliation.
        if (event.isCancelled()) {
            return;
        }
        Entity victim = event.getEntity();
        // Projectiles are traced back to their shooter, so an arrow hit makes the dragon turn on
        // the archer rather than the arrow.
        Entity damager = resolveDamager(event.getDamager());
        if (victim instanceof EnderDragon dragon) {
            CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
            if (companion == null) {
                return;
            }
            // Non-living damagers, such as a projectile with no living shooter, are ignored.
            if (damager instanceof LivingEntity living) {
                companion.retaliate(living);
            }
            return;
        }
    }

    @EventHandler
    public void onDragonDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) {
            return;
        }
        CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
        if (companion == null) {
            return;
        }
        // Baby damage is cancelled only when the config sets babyInvulnerable; adults take damage
        // as usual.
        if (companion.isBaby() && plugin.dragonConfig().babyInvulnerable()) {
            event.setCancelled(true);
        }
    }

    /** Riding shields the rider from environmental damage such as falls, fire and suffocation. */
    @EventHandler
    public void onRiderDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Applies only while the player sits on a managed companion dragon.
        if (!(player.getVehicle() instanceof EnderDragon dragon)) {
            return;
        }
        if (plugin.getManager().byDragon(dragon.getUniqueId()) == null) {
            return;
        }
        EntityDamageEvent.DamageCause cause = event.getCause();
        // Only these environmental causes are cancelled; hits from mobs and players are not
        // cancelled here.
        if (cause == EntityDamageEvent.DamageCause.SUFFOCATION
                || cause == EntityDamageEvent.DamageCause.FALL
                || cause == EntityDamageEvent.DamageCause.FIRE
                || cause == EntityDamageEvent.DamageCause.FIRE_TICK
                || cause == EntityDamageEvent.DamageCause.LAVA
                || cause == EntityDamageEvent.DamageCause.DROWNING
                || cause == EntityDamageEvent.DamageCause.FLY_INTO_WALL
                || cause == EntityDamageEvent.DamageCause.CONTACT) {
            event.setCancelled(true);
        }
    }

    /** Dragon death: clean up and optionally drop the egg again. */
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) {
            return;
        }
        CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
        if (companion == null) {
            return;
        }
        // Removed from the manager first so later lookups by this UUID no longer find it; the
        // companion object is still used below for its owner.
        plugin.getManager().removeCompanion(companion);
        if (plugin.dragonConfig().dropEgg()) {
            // The egg drops where the dragon died, so the owner can hatch a new one.
            dragon.getWorld().dropItemNaturally(dragon.getLocation(), new ItemStack(Material.DRAGON_EGG));
        }
        Player owner = companion.getOwner();
        // Owners who are unknown or offline are skipped.
        if (owner != null && owner.isOnline()) {
            owner.sendMessage("§c你的末影龙阵亡了！"
                    + (plugin.dragonConfig().dropEgg() ? " 它掉落了龙蛋，可以重新孵化。" : ""));
        }
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent event) {
        if (!(event.getVehicle() instanceof EnderDragon dragon)) {
            return;
        }
        CompanionDragon companion = plugin.getManager().byDragon(dragon.getUniqueId());
        // Any dismount of a companion, by sneaking or otherwise, clears its rider state.
        if (companion != null) {
            companion.clearRider();
        }
    }

    /** Right-click with a whip stick in the air to toggle the dragon's sit/follow. */
    @EventHandler
    public void onWhipUse(PlayerInteractEvent event) {
        // Shares the RIGHT_CLICK_AIR trigger with the whistle handler; the two differ only in
        // which marker key the held stick carries.
        if (event.getAction() != Action.RIGHT_CLICK_AIR || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        if (!isWhip(player.getInventory().getItemInMainHand())) {
            return;
        }
        CompanionDragon companion = plugin.getManager().forOwner(player.getUniqueId());
        if (companion == null) {
            player.sendMessage("§c你没有驯服的末影龙。");
            return;
        }
        toggleSit(player, companion);
    }

    /**
     * Flips sitting, then reads the new state back to pick the message.
     */
    private void toggleSit(Player player, CompanionDragon companion) {
        companion.toggleSitting();
        if (companion.isSitting()) {
            player.sendMessage("§7末影龙坐下了，不再跟随你。再次右键让它站起来。");
        } else {
            player.sendMessage("§7末影龙站了起来，继续跟随你。");
        }
    }

    /**
     * A whip is a stick carrying the whip key as a BYTE entry; only the key's presence is tested,
     * not its value, so a plain stick never matches.
     */
    private boolean isWhip(ItemStack item) {
        return item != null && item.getType() == Material.STICK
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(
                        plugin.keyWhip(), PersistentDataType.BYTE);
    }

    /**
     * Same test as isWhip, using the whistle key.
     */
    private boolean isWhistle(ItemStack item) {
        return item != null && item.getType() == Material.STICK
                && item.getItemMeta() != null
                && item.getItemMeta().getPersistentDataContainer().has(
                        plugin.keyWhistle(), PersistentDataType.BYTE);
    }

    /**
     * A skeleton's arrow resolves to the skeleton; a projectile whose shooter is not a living
     * entity, such as one fired from a block, is returned unchanged.
     */
    private Entity resolveDamager(Entity damager) {
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof LivingEntity shooter) {
            return shooter;
        }
        return damager;
    }
}

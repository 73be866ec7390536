/*
 * Runs the plug-in through its jobs end to end, each test using PluginHost to hatch or grow a
 * dragon for Steve and then acting as players and the console through commands, clicks, sneaking,
 * input and ticks. Every test gets a new server from PluginHost's BeforeEach, so nothing hatched
 * in one test reaches another. Positions, healths and message strings asserted here are the exact
 * results the plug-in must produce, so a changed message or config default means changing the
 * matching assertion. The dragon's wolf, found through the wolf id stored on the dragon, carries
 * the sitting and target state that many checks read.
 */
package com.syletia.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** One test for each job in shared/JOBS.md, in its order. */
class JobsTest extends PluginHost {

    @Test
    void enableWritesConfigAndLogsRestoredDragonsAndDisableStopsTicking() {
        // The file must exist straight after enabling, because PluginHost.config edits it in
        // place.
        assertTrue(Files.isRegularFile(dir.resolve("plugins/EnderDragonCompanion/config.yml")));
        // The count of restored dragons is 0 because nothing was stored before this first enable.
        assertTrue(log.contains("末影龙伙伴插件已启用，共恢复 0 条龙"));
        EnderDragon dragon = hatch(steve, 2);
        // After disable, five ticks must leave the dragon's height unchanged, so no task may still
        // move it.
        server.disable();
        Location before = dragon.getLocation();
        server.tick(5);
        assertEquals(before.getY(), dragon.getLocation().getY());
    }

    @Test
    void noOrUnknownSubcommandPrintsHelpAndTabCompletesSubcommandsThenPlayers() {
        steve.performCommand("enderdragon");
        steve.performCommand("enderdragon fly");
        // Eighteen lines from two calls means each help listing is nine lines, so index 9 must be
        // the header that opens the second listing; an unknown subcommand prints the same help as
        // none.
        assertEquals(18, steve.getMessages().size());
        assertEquals("§6===== 末影龙伙伴帮助 =====", steve.getMessages().get(9));
        // The first argument completes to the seven subcommands in this order.
        assertEquals(List.of("egg", "grow", "remove", "whistle", "whip", "reload", "info"),
                server.tabComplete(steve, "enderdragon "));
        // The second argument of a player subcommand completes to online names, while info takes
        // no argument and completes to nothing.
        assertEquals(List.of("Steve"), server.tabComplete(steve, "enderdragon whip "));
        assertEquals(List.of(), server.tabComplete(steve, "enderdragon info "));
    }

    @Test
    void eggIsGivenToTheSenderOrTheNamedPlayer() {
        Player alex = server.join("Alex", false);
        // Without a name the egg goes to the sender; inventories start empty, so each egg lands in
        // slot 0.
        steve.performCommand("enderdragon egg");
        steve.performCommand("enderdragon egg Alex");
        assertEquals(Material.DRAGON_EGG, steve.getInventory().getItem(0).getType());
        assertEquals(Material.DRAGON_EGG, alex.getInventory().getItem(0).getType());
        assertEquals("§b你获得了一枚龙蛋，右键放置后可孵化末影龙。", last(alex.getMessages()));
        assertEquals("§b已给 Alex 发放龙蛋。", last(steve.getMessages()));
    }

    @Test
    void clickingAnEggHatchesABabyWithItsWolfAndOnlyOnePerPlayer() {
        EnderDragon dragon = hatch(steve, 2);
        Wolf wolf = wolfOf(dragon);
        // Hatching consumes the egg block at x 2.
        assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
        assertEquals("§dSteve 的幼龙", dragon.getCustomName());
        // A baby is half scale with a maximum health of 1.
        assertEquals(0.5, dragon.getAttribute(Attribute.SCALE).getBaseValue());
        assertEquals(1.0, dragon.getMaxHealth());
        PersistentDataContainer data = dragon.getPersistentDataContainer();
        assertEquals((byte) 1, data.get(plugin().keyBaby(), PersistentDataType.BYTE));
        // The wolf stores the dragon's UUID as a string, the reverse of the wolf id that wolfOf
        // reads from the dragon.
        assertEquals(dragon.getUniqueId().toString(),
                wolf.getPersistentDataContainer().get(plugin().keyDragon(), PersistentDataType.STRING));
        // With one dragon per player, a second hatch is refused: the egg block stays, the player
        // is told, and there is still only one dragon.
        hatch(steve, 4);
        assertEquals(Material.DRAGON_EGG, world.getBlockAt(4, 64, 0).getType());
        assertEquals("§c你已经拥有一条末影龙了！", last(steve.getMessages()));
        assertEquals(1, all(EnderDragon.class).size());
    }

    @Test
    void standingBabyFliesTowardThePointAboveItsWolfAndTheWolfIsBroughtBack() {
        EnderDragon dragon = hatch(steve, 2);
        steve.teleport(at(30, 64, 0));
        // One tick lets the wolf settle before the target point, 3 blocks above it, is taken.
        server.tick(1);
        Location point = wolfOf(dragon).getLocation().add(0, 3, 0);
        double before = dragon.getLocation().distance(point);
        server.tick(5);
        // Five ticks must close the distance by 5 × 1.1 = 5.5 within 0.25, so the baby flies about
        // 1.1 blocks a tick straight at the point.
        assertEquals(before - 5 * 1.1, dragon.getLocation().distance(point), 0.25);
        server.tick(40);
        // After 40 more ticks it must be at the point within 0.1, that is, it arrives and stays
        // there.
        assertEquals(0, dragon.getLocation().distance(point), 0.1);

        World end = server.createWorld("end");
        // A wolf moved into another world must be back in "world" after one tick.
        wolfOf(dragon).teleport(new Location(end, 0, 64, 0));
        server.tick(1);
        assertSame(world, wolfOf(dragon).getWorld());
        // A wolf 200 blocks off must be pulled to within 2 blocks of the dragon on the next tick.
        wolfOf(dragon).teleport(at(200, 64, 0));
        server.tick(1);
        assertTrue(wolfOf(dragon).getLocation().distance(dragon.getLocation()) < 2);
    }

    @Test
    void ownerTogglesSittingByHandSneakOrWhipAndOthersAreRefused() {
        EnderDragon dragon = hatch(steve, 2);
        // The owner's empty-hand right click sits the baby, which is read from its wolf.
        steve.rightClickEntity(dragon);
        assertTrue(wolfOf(dragon).isSitting());
        steve.teleport(at(30, 64, 0));
        Location seat = dragon.getLocation();
        server.tick(5);
        // While seated, the dragon must not move after Steve walks 30 blocks away.
        assertEquals(seat.getY(), dragon.getLocation().getY());

        Player alex = server.join("Alex", false);
        // A click by a player who does not own the dragon is refused with a message.
        alex.rightClickEntity(dragon);
        assertEquals("§c这不是你的末影龙！", last(alex.getMessages()));
        steve.performCommand("enderdragon whistle");
        // With the whistle held in the first slot, clicking the baby does not toggle it and only
        // sends a hint.
        steve.rightClickEntity(dragon);
        assertEquals("§e幼龙不需要喂食，请空手右键让它坐下/站起。", last(steve.getMessages()));
        steve.performCommand("enderdragon whip");
        steve.getInventory().setHeldItemSlot(1);
        // The whip lands in slot 1; right-clicking air with it stands the dragon up, and clicking
        // the dragon with it sits it again.
        steve.rightClickAir();
        assertFalse(wolfOf(dragon).isSitting());
        steve.rightClickEntity(dragon);
        assertTrue(wolfOf(dragon).isSitting());

        steve.performCommand("enderdragon grow");
        steve.getInventory().setHeldItemSlot(2);
        // Once adult, an empty-hand click mounts, so the toggle needs sneaking; slot 2 is empty.
        steve.toggleSneak();
        steve.rightClickEntity(dragon);
        assertFalse(wolfOf(dragon).isSitting());
        assertEquals("§7末影龙站了起来，继续跟随你。", last(steve.getMessages()));
        // The sit state is also kept on the dragon under keySit, 0 for standing.
        assertEquals((byte) 0, dragon.getPersistentDataContainer().get(plugin().keySit(), PersistentDataType.BYTE));
    }

    @Test
    void babyGrowsAfterGrowthSecondsOrAtOnceByCommand() throws Exception {
        EnderDragon dragon = hatch(steve, 2);
        steve.performCommand("enderdragon grow");
        assertEquals("§b已让 Steve 的末影龙立刻成年！", last(steve.getMessages()));
        assertEquals("§5Steve 的末影龙", dragon.getCustomName());
        assertEquals(1.0, dragon.getAttribute(Attribute.SCALE).getBaseValue());
        // A second grow only reports that the dragon is already adult.
        steve.performCommand("enderdragon grow");
        assertEquals("§eSteve 的末影龙已经是成年龙了！", last(steve.getMessages()));
        Player alex = server.join("Alex", false);
        // The console can name a player, and one with no dragon is reported as such.
        console("enderdragon grow Alex");
        assertEquals("§cAlex 还没有末影龙！", last(server.getConsoleSender().getMessages()));

        // With growth-seconds set to 0, a new baby must grow on its first tick and its owner is
        // told.
        config("baby.growth-seconds", 0);
        EnderDragon alexDragon = hatch(alex, 6);
        server.tick(1);
        assertEquals("§5Alex 的末影龙", alexDragon.getCustomName());
        assertEquals("§d你的末影龙长大了！现在可以右键骑乘它。", last(alex.getMessages()));
    }

    @Test
    void infoReportsNameStateHealthAndGrowth() {
        steve.performCommand("enderdragon info");
        assertEquals("§c你还没有末影龙，用龙蛋孵化一条吧！", last(steve.getMessages()));
        hatch(steve, 2);
        steve.performCommand("enderdragon info");
        List<String> m = steve.getMessages();
        assertEquals(List.of("§7名字: §f§dSteve 的幼龙", "§7状态: §e幼龙", "§7生命: §c1§7/§c1"),
                m.subList(m.size() - 4, m.size() - 1));
        // Growth starts at 0% with a remaining time that begins with 1.
        assertTrue(last(m).startsWith("§7成长进度: §a0% §7(还需 §e1"), last(m));
    }

    @Test
    void adultIsMountedByEmptyHandOrWhistleWithinRange() {
        EnderDragon dragon = hatch(steve, 2);
        steve.performCommand("enderdragon whistle");
        steve.rightClickAir();
        assertEquals("§c幼龙还太小，无法骑乘，等它长大吧。", last(steve.getMessages()));
        // The grant message is second to last, so the right click with the whistle added exactly
        // one line, the refusal for a baby.
        assertEquals("§b已给 Steve 发放驯龙哨。", steve.getMessages().get(steve.getMessages().size() - 2));
        steve.performCommand("enderdragon grow");
        steve.teleport(at(100, 64, 0));
        steve.rightClickAir();
        // At 100 blocks the whistle fails with the 32-block range message, while at 20 blocks it
        // mounts Steve.
        assertEquals("§c离你的末影龙太远了（需要 32 格以内）。", last(steve.getMessages()));
        steve.teleport(at(20, 64, 0));
        steve.rightClickAir();
        assertEquals(List.of(steve), dragon.getPassengers());
        steve.toggleSneak();
        // The first toggle gets Steve off; the second releases sneak, since a sneaking click would
        // toggle sitting instead of mounting.
        steve.toggleSneak();
        steve.getInventory().setHeldItemSlot(1);
        // Slot 1 is empty here, so this is the empty-hand mount.
        steve.rightClickEntity(dragon);
        assertSame(dragon, steve.getVehicle());

        Player alex = server.join("Alex", false);
        console("enderdragon whistle Alex");
        // Alex holds a whistle but owns no dragon.
        alex.rightClickAir();
        assertEquals("§c你没有驯服的末影龙。", last(alex.getMessages()));
    }

    @Test
    void riderSteersIsShieldedAndLeavingPullsTheWolfBack() {
        EnderDragon dragon = adult(steve, 2);
        steve.rightClickEntity(dragon);
        Location start = dragon.getLocation();
        // Input takes forward, backward, left, right and jump; forward with jump moves the dragon
        // 1.6 along z and lifts it 1.0 in one tick at Steve's yaw 0.
        steve.setInput(new Input(true, false, false, false, true));
        server.tick(1);
        Location moved = dragon.getLocation();
        assertEquals(1.6, moved.getZ() - start.getZ(), 1e-9);
        assertEquals(1.0, moved.getY() - start.getY(), 1e-9);
        steve.setInput(new Input(false, false, true, false, false));
        server.tick(1);
        // Left alone moves it 1.6 along x in one tick.
        assertEquals(1.6, dragon.getLocation().getX() - moved.getX(), 1e-9);
        // While ridden, the wolf is kept within 3 blocks of the dragon.
        assertTrue(wolfOf(dragon).getLocation().distance(dragon.getLocation()) <= 3);

        for (DamageCause cause : List.of(DamageCause.FALL, DamageCause.FIRE, DamageCause.FIRE_TICK, DamageCause.LAVA,
                DamageCause.DROWNING, DamageCause.SUFFOCATION, DamageCause.FLY_INTO_WALL, DamageCause.CONTACT)) {
            steve.damage(3, cause);
        }
        // None of the eight listed causes may hurt the rider; a zombie's hit still takes 3.
        assertEquals(20, steve.getHealth());
        steve.damage(3, world.spawn(at(0, 64, 0), Zombie.class));
        assertEquals(17, steve.getHealth());

        // Sneaking dismounts, and the wolf moved 10 away is back within 2 blocks on the next tick.
        steve.toggleSneak();
        wolfOf(dragon).teleport(dragon.getLocation().add(10, 0, 0));
        server.tick(1);
        assertNull(steve.getVehicle());
        assertTrue(wolfOf(dragon).getLocation().distance(dragon.getLocation()) < 2);
    }

    @Test
    void riderBreathLaysCloudsThatHurtOthersButNotTheDragonOrItsOwner() {
        EnderDragon dragon = adult(steve, 2);
        // Pitch 90 makes Steve look straight down, where the zombie and Alex stand.
        steve.setRotation(0, 90);
        steve.rightClickEntity(dragon);
        Zombie zombie = world.spawn(dragon.getLocation().add(0, -8, 0), Zombie.class);
        Player alex = server.join("Alex", false);
        alex.teleport(dragon.getLocation().add(0, -12, 0));
        steve.leftClick();
        // One breath lays 20 clouds at once.
        assertEquals(20, all(AreaEffectCloud.class).size());
        server.tick(1);
        // One tick of the clouds takes 6 from the zombie at 8 below and from Alex at 12 below, but
        // nothing from the dragon or Steve.
        assertEquals(14, zombie.getHealth());
        assertEquals(14, alex.getHealth());
        assertEquals(1.0, dragon.getHealth());
        assertEquals(20, steve.getHealth());
        steve.leftClick();
        // A second swing within the cooldown adds no clouds.
        assertEquals(20, all(AreaEffectCloud.class).size());
        server.tick(80);
        // All clouds are gone 80 ticks later.
        assertEquals(0, all(AreaEffectCloud.class).size());
    }

    @Test
    void monsterThatHurtsTheDragonIsTargetedAndRammedWithKnockback() {
        EnderDragon dragon = hatch(steve, 2);
        Zombie zombie = world.spawn(dragon.getLocation().add(2, -1, 0), Zombie.class);
        dragon.damage(5, zombie);
        // The 5 damage is cancelled, since the baby keeps its health of 1.
        assertEquals(1.0, dragon.getHealth());
        assertSame(zombie, wolfOf(dragon).getTarget());
        server.tick(1);
        // On the next tick the wolf rams the zombie for 1, knocking it toward +x, away from the
        // dragon at x 2.
        assertEquals(19, zombie.getHealth());
        assertTrue(zombie.getVelocity().getX() > 0);

        Zombie archer = world.spawn(dragon.getLocation(), Zombie.class);
        // For an arrow, the shooter is taken as the attacker.
        dragon.damage(0, new Arrow(archer));
        assertSame(archer, wolfOf(dragon).getTarget());
    }

    @Test
    void eachNewDayRaisesHealthAndAttackAndTheWolfMirrorsThem() {
        EnderDragon dragon = hatch(steve, 2);
        world.setFullTime(23999);
        // From full time 23999, one tick reaches day 1, so maximum health rises from 1 to 2 and
        // the dragon is healed to it.
        server.tick(1);
        assertEquals(2.0, dragon.getMaxHealth());
        assertEquals(2.0, dragon.getHealth());
        assertEquals("§b新的一天！你的末影龙生命值提升为 §c2§b/§c2§b，攻击力提升为 §c1", last(steve.getMessages()));
        Wolf wolf = wolfOf(dragon);
        assertEquals(2.0, wolf.getMaxHealth());
        assertEquals(2.0, wolf.getHealth());
        // The wolf mirrors the new health, and its attack attribute is expected at 1.2.
        assertEquals(1.2, wolf.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue(), 1e-9);
    }

    @Test
    void deadDragonIsUnregisteredRemovedWithItsWolfAndDropsItsEgg() {
        EnderDragon dragon = adult(steve, 2);
        // Lava does 5 to an adult with health 1, which kills it.
        dragon.damage(5, DamageCause.LAVA);
        assertFalse(dragon.isValid());
        assertEquals(List.of(), all(Wolf.class));
        assertEquals(Material.DRAGON_EGG, all(Item.class).get(0).getItemStack().getType());
        assertEquals("§c你的末影龙阵亡了！ 它掉落了龙蛋，可以重新孵化。", last(steve.getMessages()));
        steve.performCommand("enderdragon info");
        // The dead dragon is unregistered, so info finds none.
        assertEquals("§c你还没有末影龙，用龙蛋孵化一条吧！", last(steve.getMessages()));
    }

    @Test
    void removeDeletesThePlayersDragonAndWolf() {
        hatch(steve, 2);
        // Only the console is used here, removing by player name.
        console("enderdragon remove Steve");
        assertEquals("§b已删除 Steve 的末影龙。", last(server.getConsoleSender().getMessages()));
        assertEquals(List.of(), all(EnderDragon.class));
        assertEquals(List.of(), all(Wolf.class));
    }

    @Test
    void reloadRereadsConfig() throws Exception {
        hatch(steve, 2);
        // config rewrites the key and then runs reload, whose message is checked next.
        config("hatch.one-dragon-per-player", false);
        assertEquals("§b配置已重新加载！", last(server.getConsoleSender().getMessages()));
        // With one dragon per player turned off, the same player hatches a second.
        hatch(steve, 4);
        assertEquals(2, all(EnderDragon.class).size());
    }

    @Test
    void restartRestoresCompanionsAndTickingReplacesLostOrStrayWolves() throws Exception {
        EnderDragon dragon = hatch(steve, 2);
        steve.rightClickEntity(dragon);
        server.restart();
        // The sitting dragon is stored and found again on restart.
        assertTrue(log.contains("末影龙伙伴插件已启用，共恢复 1 条龙"));
        assertTrue(wolfOf(dragon).isSitting());
        steve.rightClickEntity(dragon);
        assertEquals("§7末影龙站了起来，继续跟随你。", last(steve.getMessages()));
        steve.performCommand("enderdragon info");
        // The state line is third from last in the info output.
        assertEquals("§7状态: §e幼龙", steve.getMessages().get(steve.getMessages().size() - 3));

        Wolf lost = wolfOf(dragon);
        lost.remove();
        // A stray wolf is given the dragon's id, so the wolf that belongs must be told apart by
        // the id stored on the dragon.
        Wolf stray = world.spawn(dragon.getLocation(), Wolf.class);
        stray.getPersistentDataContainer().set(plugin().keyDragon(), PersistentDataType.STRING,
                dragon.getUniqueId().toString());
        // Full time 99 stays within day 0.
        world.setFullTime(99);
        server.tick(1);
        assertNotEquals(lost, wolfOf(dragon));
        assertTrue(wolfOf(dragon).isValid());
        // One tick replaces the removed wolf with a new one and removes the stray.
        assertFalse(stray.isValid());
    }
}

/*
 * Checks the guards and limits the jobs rest on: permission and target checks of the commands,
 * whom breath and assistance may hit, the ram cooldown, how missed days and caps add up, and what
 * a restart does with stored times, lost wolves and a bad owner id. Each test gets a new server
 * from PluginHost and edits config.yml through its config helper, which also reloads.
 */
package com.syletia.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class RulesTest extends PluginHost {

    @Test
    void adminSubcommandsCheckPermissionThenTargetAndInfoNeedsAPlayer() {
        Player alex = server.join("Alex", false);
        for (String sub : List.of("egg", "grow", "remove", "whistle", "whip", "reload")) {
            // Alex joined as a non-operator, so every admin subcommand is refused.
            alex.performCommand("enderdragon " + sub);
            assertEquals("§c你没有权限！", last(alex.getMessages()), sub);
            // Reload takes no player, so it has no target checks.
            if (sub.equals("reload")) continue;
            // As an operator, Steve naming an offline player is told that player is not online.
            steve.performCommand("enderdragon " + sub + " Nobody");
            assertEquals("§c玩家 Nobody 不在线！", last(steve.getMessages()), sub);
            // Without a name, the console is asked to name a player.
            console("enderdragon " + sub);
            assertEquals("§c请指定玩家: /enderdragon " + sub + " <玩家名>",
                    last(server.getConsoleSender().getMessages()), sub);
        }
        // The refused egg command gave Alex nothing.
        assertNull(alex.getInventory().getItem(0));
        console("enderdragon remove Alex");
        assertEquals("§cAlex 还没有末影龙！", last(server.getConsoleSender().getMessages()));
        console("enderdragon info");
        // Info needs a player sender, so the console is refused.
        assertEquals("§c该命令只能由玩家执行！", last(server.getConsoleSender().getMessages()));
    }

    @Test
    void breathSparesOwnedDragonsAndPlayersWhenConfiguredAndFollowsItsCooldown() throws Exception {
        config("ride.breath-damage-players", false);
        // A cooldown of 0 lets two swings in a row lay 2 × 20 = 40 clouds.
        config("ride.breath-cooldown-seconds", 0);
        Player alex = server.join("Alex", false);
        EnderDragon owned = adult(alex, 6);
        EnderDragon dragon = adult(steve, 2);
        steve.setRotation(0, 90);
        steve.rightClickEntity(dragon);
        owned.teleport(dragon.getLocation().add(0, -6, 0));
        alex.teleport(dragon.getLocation().add(0, -9, 0));
        Zombie zombie = world.spawn(dragon.getLocation().add(0, -12, 0), Zombie.class);
        steve.leftClick();
        steve.leftClick();
        assertEquals(40, all(AreaEffectCloud.class).size());
        server.tick(1);
        assertEquals(14, zombie.getHealth());
        assertEquals(20, alex.getHealth());
        // Below Steve, at 6, 9 and 12 blocks, only the zombie is hurt; Alex is spared by the
        // setting and the owned dragon is never hit.
        assertEquals(1.0, owned.getHealth());
    }

    @Test
    void onlyMonstersAndConfiguredPlayersAreEnemies() throws Exception {
        EnderDragon dragon = adult(steve, 2);
        Player alex = server.join("Alex", false);
        EnderDragon owned = hatch(alex, 6);
        dragon.damage(0, steve);
        dragon.damage(0, owned);
        dragon.damage(0, wolfOf(owned));
        dragon.damage(0, alex);
        // By default neither the owner, another owned dragon, its wolf nor a player sets a target.
        assertNull(wolfOf(dragon).getTarget());
        config("combat.assist-against-players", true);
        dragon.damage(0, alex);
        // With assistance against players on, Alex becomes the target.
        assertSame(alex, wolfOf(dragon).getTarget());
    }

    @Test
    void farEnemyIsDashedAtThenRammedOncePerCooldown() {
        EnderDragon dragon = adult(steve, 2);
        Zombie zombie = world.spawn(dragon.getLocation().add(12, 0, 0), Zombie.class);
        dragon.damage(0, zombie);
        server.tick(1);
        assertEquals(20, zombie.getHealth());
        // A zombie 12 blocks away is not hit on the first tick, but the dragon dashes from x 2
        // past x 3.5 toward it.
        assertTrue(dragon.getLocation().getX() > 3.5);
        server.tick(40);
        // After 40 more ticks the zombie has lost exactly 1, so it was rammed only once.
        assertEquals(19, zombie.getHealth());
    }

    @Test
    void skippedDaysAddUpAndOnlyAPositiveCapLimitsHealthAndAttack() throws Exception {
        EnderDragon dragon = hatch(steve, 2);
        world.setFullTime(3 * 24000 - 1);
        // Three days pass in one jump, and each counts: health goes from 1 to 4.
        server.tick(1);
        assertEquals(4.0, dragon.getMaxHealth());
        config("health.max-cap", 5.5);
        config("attack-damage.max-cap", 1.5);
        world.setFullTime(6 * 24000 - 1);
        server.tick(1);
        // Day 6 would give 7, but the cap of 5.5 holds, and the dragon is healed to the cap.
        assertEquals(5.5, dragon.getMaxHealth());
        assertEquals(5.5, dragon.getHealth());
        // The attack cap of 1.5 bounds the wolf's attack attribute.
        assertEquals(1.5, wolfOf(dragon).getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue());
    }

    @Test
    void restartRestoresHatchTimeAndDayReplacesAMissingWolfAndSkipsAMalformedOwner() throws Exception {
        EnderDragon dragon = hatch(steve, 2);
        PersistentDataContainer data = dragon.getPersistentDataContainer();
        // The hatch time is set 2,000,000 ms, about 2000 seconds, in the past.
        data.set(plugin().keyHatched(), PersistentDataType.LONG, System.currentTimeMillis() - 2_000_000);
        data.set(plugin().keyLastDay(), PersistentDataType.LONG, 1L);
        // With day 1 stored and the world at day 3, two days are owed.
        world.setFullTime(3 * 24000);
        Wolf lost = wolfOf(dragon);
        lost.remove();
        EnderDragon stranger = world.spawn(at(50, 70, 0), EnderDragon.class);
        stranger.getPersistentDataContainer().set(plugin().keyOwner(), PersistentDataType.STRING, "not-a-uuid");
        server.restart();
        // The stranger with an owner that is not a UUID is skipped, so only one dragon is counted.
        assertTrue(log.contains("末影龙伙伴插件已启用，共恢复 1 条龙"));
        assertTrue(wolfOf(dragon).isValid());
        // The removed wolf is replaced during restart, not by a tick.
        assertNotEquals(lost, wolfOf(dragon));
        server.tick(1);
        assertEquals("§5Steve 的末影龙", dragon.getCustomName());
        // The restored hatch time makes the dragon adult on the first tick, and the two owed days
        // raise health from 1 to 3.
        assertEquals(3.0, dragon.getMaxHealth());
        assertEquals(1, all(Wolf.class).size());
        // The skipped stranger is left where it was spawned.
        assertEquals(0, stranger.getLocation().distance(at(50, 70, 0)));
    }
}

/*
 * Handles the /enderdragon command and its tab completion for a plugin that tracks one companion
 * dragon per owner UUID through the plugin's manager. The lowercased first argument picks a
 * branch. Every branch except info and the help fallback first checks the admin permission, then
 * resolves a target player from the second argument or from the sender. Item-giving branches build
 * items tagged in their persistent data with plugin keys, while grow, remove and info act on the
 * CompanionDragon the manager returns. Every path returns true, so Bukkit never prints the
 * command's usage string.
 */
package com.syletia.companion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * /enderdragon 指令 — 管理员用于发放龙蛋、驯龙哨、驯龙鞭等，普通玩家查看龙状态。
 */
public final class DragonCommand implements CommandExecutor, TabCompleter {

    /**
     * Permission node checked by every admin branch; a sender without it only gets a refusal
     * message and nothing else happens.
     */
    private static final String ADMIN = "enderdragon.admin";

    /**
     * Owning plugin, used here as the source of the dragon manager, the config accessor and the
     * persistent-data keys.
     */
    private final EnderDragonCompanionPlugin plugin;

    public DragonCommand(EnderDragonCompanionPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Running the command with no arguments shows the help text instead of failing.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, which matches the equalsIgnoreCase
        // checks in tab completion.
        switch (args[0].toLowerCase()) {
            case "egg" -> {
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                // 没指定目标：给自己；指定了玩家名：给他人
                Player target;
                // The name must exactly match an online player, so an offline or misspelt name
                // stops here. A console sender must always give a name, since it cannot receive
                // items itself.
                if (args.length >= 2) {
                    target = Bukkit.getPlayerExact(args[1]);
                    if (target == null) {
                        sender.sendMessage("§c玩家 " + args[1] + " 不在线！");
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    target = p;
                } else {
                    sender.sendMessage("§c请指定玩家: /enderdragon egg <玩家名>");
                    return true;
                }
                // addItem returns the stacks that did not fit; they are dropped at the target's
                // feet, so a full inventory still receives the egg.
                for (ItemStack left : target.getInventory().addItem(new ItemStack(Material.DRAGON_EGG)).values()) {
                    target.getWorld().dropItemNaturally(target.getLocation(), left);
                }
                target.sendMessage("§b你获得了一枚龙蛋，右键放置后可孵化末影龙。");
                sender.sendMessage("§b已给 " + target.getName() + " 发放龙蛋。");
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                plugin.dragonConfig().reload();
                sender.sendMessage("§b配置已重新加载！");
                return true;
            }
            case "grow" -> {
                // 立刻让某玩家的幼龙成年
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                Player target;
                if (args.length >= 2) {
                    target = Bukkit.getPlayerExact(args[1]);
                    if (target == null) {
                        sender.sendMessage("§c玩家 " + args[1] + " 不在线！");
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    target = p;
                } else {
                    sender.sendMessage("§c请指定玩家: /enderdragon grow <玩家名>");
                    return true;
                }
                // forOwner returns null when the target has no dragon, and that case is reported
                // to the sender instead of being treated as an error.
                CompanionDragon cd = plugin.getManager().forOwner(target.getUniqueId());
                if (cd == null) {
                    sender.sendMessage("§c" + target.getName() + " 还没有末影龙！");
                    return true;
                }
                // Adults are refused here, so growNow is only ever reached for a baby dragon.
                if (!cd.isBaby()) {
                    sender.sendMessage("§e" + target.getName() + " 的末影龙已经是成年龙了！");
                    return true;
                }
                cd.growNow();
                sender.sendMessage("§b已让 " + target.getName() + " 的末影龙立刻成年！");
                return true;
            }
            case "remove" -> {
                // 一键删除某玩家的末影龙
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                Player target;
                if (args.length >= 2) {
                    target = Bukkit.getPlayerExact(args[1]);
                    if (target == null) {
                        sender.sendMessage("§c玩家 " + args[1] + " 不在线！");
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    target = p;
                } else {
                    sender.sendMessage("§c请指定玩家: /enderdragon remove <玩家名>");
                    return true;
                }
                CompanionDragon cd = plugin.getManager().forOwner(target.getUniqueId());
                if (cd == null) {
                    sender.sendMessage("§c" + target.getName() + " 还没有末影龙！");
                    return true;
                }
                // Deletion is handed to the manager together with the CompanionDragon looked up
                // just above.
                plugin.getManager().removeCompanion(cd);
                sender.sendMessage("§b已删除 " + target.getName() + " 的末影龙。");
                return true;
            }
            case "whistle" -> {
                // 给玩家发放驯龙哨，手持右键骑乘末影龙
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                Player whistleTarget;
                if (args.length >= 2) {
                    whistleTarget = Bukkit.getPlayerExact(args[1]);
                    if (whistleTarget == null) {
                        sender.sendMessage("§c玩家 " + args[1] + " 不在线！");
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    whistleTarget = p;
                } else {
                    sender.sendMessage("§c请指定玩家: /enderdragon whistle <玩家名>");
                    return true;
                }
                // The whistle is a plain stick. Only its display name and the byte 1 stored under
                // keyWhistle set it apart, and the whip below repeats this pattern with keyWhip,
                // so it is the key, not the material, that tells the two tools apart.
                ItemStack whistle = new ItemStack(Material.STICK);
                ItemMeta meta = whistle.getItemMeta();
                meta.setDisplayName("§d驯龙哨");
                meta.getPersistentDataContainer()
                        .set(plugin.keyWhistle(), PersistentDataType.BYTE, (byte) 1);
                whistle.setItemMeta(meta);
                // Stacks that do not fit are dropped at the player's location, just as for the
                // egg.
                for (ItemStack left : whistleTarget.getInventory().addItem(whistle).values()) {
                    whistleTarget.getWorld().dropItemNaturally(whistleTarget.getLocation(), left);
                }
                whistleTarget.sendMessage("§b你获得了驯龙哨！手持右键即可骑上你的末影龙。");
                sender.sendMessage("§b已给 " + whistleTarget.getName() + " 发放驯龙哨。");
                return true;
            }
            case "whip" -> {
                // 给玩家发放驯龙鞭：右键让末影龙坐下/站起
                if (!sender.hasPermission(ADMIN)) {
                    sender.sendMessage("§c你没有权限！");
                    return true;
                }
                Player whipTarget;
                if (args.length >= 2) {
                    whipTarget = Bukkit.getPlayerExact(args[1]);
                    if (whipTarget == null) {
                        sender.sendMessage("§c玩家 " + args[1] + " 不在线！");
                        return true;
                    }
                } else if (sender instanceof Player p) {
                    whipTarget = p;
                } else {
                    sender.sendMessage("§c请指定玩家: /enderdragon whip <玩家名>");
                    return true;
                }
                ItemStack whip = new ItemStack(Material.STICK);
                ItemMeta whipMeta = whip.getItemMeta();
                whipMeta.setDisplayName("§6驯龙鞭");
                whipMeta.getPersistentDataContainer()
                        .set(plugin.keyWhip(), PersistentDataType.BYTE, (byte) 1);
                whip.setItemMeta(whipMeta);
                for (ItemStack left : whipTarget.getInventory().addItem(whip).values()) {
                    whipTarget.getWorld().dropItemNaturally(whipTarget.getLocation(), left);
                }
                whipTarget.sendMessage("§6你获得了驯龙鞭！手持右键让末影龙坐下/站起（右键空气也能切换）。");
                sender.sendMessage("§6已给 " + whipTarget.getName() + " 发放驯龙鞭。");
                return true;
            }
            case "info" -> {
                // Info reports on the sender's own dragon, so only players can use it.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§c该命令只能由玩家执行！");
                    return true;
                }
                showInfo(player);
                return true;
            }
            // Any unknown subcommand falls back to the help text.
            default -> {
                sendHelp(sender);
                return true;
            }
        }
    }

    /**
     * Uses two separate failure messages: one when the manager has no record for the player, and
     * one when a record exists but getDragon returns no entity.
     */
    private void showInfo(Player player) {
        CompanionDragon cd = plugin.getManager().forOwner(player.getUniqueId());
        if (cd == null) {
            player.sendMessage("§c你还没有末影龙，用龙蛋孵化一条吧！");
            return;
        }
        EnderDragon dragon = cd.getDragon();
        if (dragon == null) {
            player.sendMessage("§c找不到你的末影龙！");
            return;
        }
        player.sendMessage("§6===== 你的末影龙 =====");
        player.sendMessage("§7名字: §f" + dragon.getCustomName());
        player.sendMessage("§7状态: " + (cd.isBaby() ? "§e幼龙" : "§5成年龙"));
        // Health values are cast to int, which truncates them for display; for example, 12.7 out
        // of 20.0 shows as 12/20.
        player.sendMessage("§7生命: §c" + (int) dragon.getHealth() + "§7/§c"
                + (int) dragon.getMaxHealth());
        if (cd.isBaby()) {
            int growth = plugin.dragonConfig().babyGrowthSeconds();
            // Elapsed seconds are measured from the hatch timestamp stored in the entity's
            // persistent data under keyHatched. If that value is absent, the current time is used
            // as the default, so elapsed is 0 and progress reads 0%.
            long elapsed = (System.currentTimeMillis() - dragon.getPersistentDataContainer()
                    .getOrDefault(plugin.keyHatched(), PersistentDataType.LONG,
                            System.currentTimeMillis())) / 1000L;
            // The percentage is elapsed time over the configured growth time, capped at 100. With
            // the default 1200 seconds and 300 elapsed, 300*100/1200 gives 25. The remaining
            // seconds printed next to it come from the CompanionDragon, not from this calculation.
            int percent = (int) Math.min(100, elapsed * 100 / growth);
            player.sendMessage("§7成长进度: §a" + percent + "% §7(还需 §e"
                    + cd.remainingGrowthSeconds() + " 秒§7)");
        } else {
            player.sendMessage("§7提示: 右键骑乘，左键喷吐龙息。");
        }
    }

    /**
     * The help text lists the subcommands by hand, so it has to be kept in step with the switch
     * and with the tab completion list.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6===== 末影龙伙伴帮助 =====");
        sender.sendMessage("§b/enderdragon egg [玩家] §7- 发放龙蛋 (管理员)");
        sender.sendMessage("§b/enderdragon grow [玩家] §7- 让龙立刻成年 (测试用, 管理员)");
        sender.sendMessage("§b/enderdragon remove [玩家] §7- 一键删除该玩家的龙 (管理员)");
        sender.sendMessage("§b/enderdragon whistle [玩家] §7- 发放驯龙哨(右键骑乘) (管理员)");
        sender.sendMessage("§b/enderdragon whip [玩家] §7- 发放驯龙鞭(右键坐下/站起) (管理员)");
        sender.sendMessage("§b/enderdragon reload §7- 重载配置 (管理员)");
        sender.sendMessage("§b/enderdragon info §7- 查看你的龙的信息");
        sender.sendMessage("§7提示: 右键龙蛋方块孵化；幼龙右键坐下/站起，成年后空手右键或手持驯龙哨右键骑乘。");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
                                      String[] args) {
        // The first argument completes to the full subcommand list, which is not filtered by what
        // has been typed so far.
        if (args.length == 1) {
            return Arrays.asList("egg", "grow", "remove", "whistle", "whip", "reload", "info");
        }
        // Online player names are offered in the second position only for the subcommands that
        // take a player name; reload and info get no suggestions.
        if (args.length == 2 && (args[0].equalsIgnoreCase("egg")
                || args[0].equalsIgnoreCase("grow") || args[0].equalsIgnoreCase("remove")
                || args[0].equalsIgnoreCase("whistle") || args[0].equalsIgnoreCase("whip"))) {
            // 在线玩家名字补全
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return names;
        }
        // Returns an empty list rather than null, so Bukkit offers no suggestions at all instead
        // of falling back to player names.
        return List.of();
    }
}

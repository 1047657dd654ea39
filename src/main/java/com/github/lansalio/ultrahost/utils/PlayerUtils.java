/*
 * Drives a host game's countdowns and announcements. init announces the host and runs the start
 * countdown, initPvPTime counts down the grace period, and the win path shows the victory lines
 * and hands out rewards. Both countdowns share the game's start time and task ID fields, so a game
 * tracks one countdown at a time. Each task cancels itself by reading the ID stored on the game.
 * Messages go to the whole server or only to the game's players, depending on the broadcast type.
 */
package com.github.lansalio.ultrahost.utils;

import com.github.lansalio.ultrahost.ConfigHandler.Configs;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.events.HostWinEvent;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static com.github.lansalio.ultrahost.utils.Utils.translate;

public class PlayerUtils {

    public void init(Game game) {
        game.setCurrentStatus(Game.Status.STARTING);
        // A hoster that is not a player, such as the console, is announced as Console.
        String hoster = game.getHoster() instanceof Player ? ((Player) game.getHoster()).getDisplayName() : "Console";

        // show_host_image chooses the multi-line HOST_IMAGE list over the single HOST_MESSAGE
        // line; both get the same placeholders.
        List<String> lines = Configs.CONFIG.getConfig().getBoolean("HOST.General.show_host_image")
                ? Configs.LANG.getConfig().getStringList("HOST_IMAGE")
                : Collections.singletonList(Configs.LANG.getConfig().getString("HOST_MESSAGE"));
        lines.forEach(line -> Bukkit.broadcastMessage(translate(line.replace("%player%", hoster).replace("%host%", game.getDisplayName()))));

        if (Configs.CONFIG.getConfig().getBoolean("HOST.General.title_message")) {
            Bukkit.getOnlinePlayers().forEach(player -> player.sendTitle(
                    translate(Configs.LANG.getConfig().getString("HOST_TITLE").replace("%host%", game.getDisplayName())),
                    translate(Configs.LANG.getConfig().getString("HOST_SUBTITLE").replace("%player%", hoster))));
        }

        // Broadcast times are compared as exact strings, so entries must be bare numbers like
        // 30,10,5; a space after a comma stops that value from matching.
        final List<String> counts = Arrays.asList(Configs.CONFIG.getConfig().getString("HOST.General.broadcast_times").split(","));
        // Ticks every 20 ticks, about once a second, with the first tick one second after init;
        // the returned ID is stored so the task can cancel itself.
        game.setTaskID(Bukkit.getScheduler().runTaskTimer(UltraHost.getInstance(), () -> {
            game.setStartTime(game.getStartTime() - 1);

            // The start time arrives one above the configured value, so reaching 1 means the full
            // countdown has passed. The game starts only with at least the minimum number of
            // players; otherwise onFailed runs.
            if (game.getStartTime() <= 1) {
                Bukkit.getScheduler().cancelTask(game.getTaskID());
                if (game.getGamePlayers().size() >= game.getMinPlayers()) {
                    game.setCurrentStatus(Game.Status.STARTED);
                    game.onStart();
                } else {
                    Bukkit.broadcastMessage(translate(Configs.LANG.getConfig().getString("NOT_ENOUGH_PLAYERS").replace("%host%", game.getDisplayName())));
                    game.onFailed();
                }
            } else if (counts.contains(String.valueOf(game.getStartTime()))) {
                broadcast(game, translate(Configs.LANG.getConfig().getString("START_COUNTDOWN")
                        .replace("%host%", game.getDisplayName()).replace("%time%", String.valueOf(game.getStartTime()))));
            }
        }, 20L, 20L).getTaskId());
    }

    public void initPvPTime(List<GamePlayer> players, Game game, int delay) {
        // Same scheme as the start countdown: pvp_time 10 becomes 11, players see 10 down to 2,
        // then PVP_ENABLED when it reaches 1. The delay sets when the first tick runs.
        game.setStartTime(Configs.CONFIG.getConfig().getInt("HOST.Games." + game.getName() + ".pvp_time") + 1);
        game.setTaskID(Bukkit.getScheduler().runTaskTimer(UltraHost.getInstance(), () -> {
            game.setStartTime(game.getStartTime() - 1);

            if (game.getStartTime() <= 1) {
                Bukkit.getScheduler().cancelTask(game.getTaskID());
                players.forEach(gamePlayer -> gamePlayer.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("PVP_ENABLED"))));
            } else {
                players.forEach(gamePlayer -> gamePlayer.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("PVP_COUNTDOWN")
                        .replace("%time%", String.valueOf(game.getStartTime())))));
            }
        }, delay, 20L).getTaskId());
    }

    public void sendVictoryImage(Player winner, Game game) {
        List<String> lines = Configs.CONFIG.getConfig().getBoolean("HOST.General.show_victory_image")
                ? Configs.LANG.getConfig().getStringList("VICTORY_IMAGE")
                : Collections.singletonList(Configs.LANG.getConfig().getString("VICTORY_MESSAGE"));
        // Each line goes through broadcast, so the victory lines follow the same global or
        // players-only choice.
        lines.forEach(line -> broadcast(game, translate(line.replace("%player%", winner.getDisplayName()).replace("%host%", game.getDisplayName()))));
    }

    public void giveRewards(Game game, HostWinEvent event) {
        final Player winner = event.getPlayer().getPlayer();
        final List<CustomRewards> rewards = new ArrayList<>();
        final List<ItemStack> items = new ArrayList<>();
        final String path = "HOST.Games." + game.getName();

        // DEFAULT gives every configured reward, RANDOM a shuffled subset, and ITEMS the items in
        // the hoster's reward inventory; any other type gives nothing.
        if (game.getSelectedReward() == Game.RewardTypes.DEFAULT) {
            ConfigurationSection section = Configs.REWARDS.getConfig().getConfigurationSection(path + ".rewards.items");
            if (section != null) {
                section.getKeys(false).forEach(id -> rewards.add(new CustomRewards(path + ".rewards.items." + id)));
            }
        } else if (game.getSelectedReward() == Game.RewardTypes.RANDOM) {
            ConfigurationSection section = Configs.REWARDS.getConfig().getConfigurationSection(path + ".random_rewards.items");
            if (section != null) {
                List<String> ids = new ArrayList<>(section.getKeys(false));
                Collections.shuffle(ids);
                // With five reward ids and an amount of 2, shuffling and then limiting keeps two
                // random ones; a missing amount reads as 0 and gives none.
                ids.stream().limit(Configs.REWARDS.getConfig().getInt(path + ".random_rewards.amount"))
                        .forEach(id -> rewards.add(new CustomRewards(path + ".random_rewards.items." + id)));
            }
        } else if (game.getSelectedReward() == Game.RewardTypes.ITEMS) {
            for (ItemStack itemStack : UltraHost.getInstance().getInventoryListener().getItemsRewards(game.getHoster()).getContents()) {
                if (itemStack == null || itemStack.getType() == Material.AIR) {
                    continue;
                }
                // Items named like the Start Game button or the "." filler are skipped and left in
                // the inventory.
                if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()
                        && (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(translate("&7> &cStart Game &7<"))
                        || itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(translate("&c.")))) {
                    continue;
                }
                // Each item is cloned before it is removed from the hoster's reward inventory, and
                // that copy is what the winner gets.
                items.add(itemStack.clone());
                UltraHost.getInstance().getInventoryListener().getItemsRewards(game.getHoster()).removeItem(itemStack);
            }
        }

        // The stop that follows the win gives the winner back what was saved at join: the rewards come after it
        Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
            rewards.forEach(reward -> reward.runItems(winner));
            items.forEach(itemStack -> winner.getInventory().addItem(itemStack));
        }, 1L);
    }

    private void broadcast(Game game, String message) {
        // Any value other than global, in any letter case, sends only to the game's current
        // players.
        if (Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
            Bukkit.broadcastMessage(message);
        } else {
            game.getGamePlayers().forEach(gamePlayer -> gamePlayer.getPlayer().sendMessage(message));
        }
    }
}

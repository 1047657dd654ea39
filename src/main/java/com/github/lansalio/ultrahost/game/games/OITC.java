/*
 * Runs the OITC host game as a Bukkit listener that registers itself on construction and
 * unregisters on any HostStopEvent. onStart resets every player, gives the arena's OITC kit, sends
 * each to a random arena location with zero points, then starts a repeating task that broadcasts a
 * configured leaderboard. onEntityDamage turns lethal melee hits and every arrow hit between game
 * players into a respawn, moving configured points from victim to attacker and firing HostWinEvent
 * at the win threshold. Quits and deaths remove the player from the game list, and checkWin then
 * announces the elimination, ends the game or declares the last player the winner.
 */
package com.github.lansalio.ultrahost.game.games;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.kits.Kit;
import com.github.lansalio.ultrahost.events.HostPlayerRollbackEvent;
import com.github.lansalio.ultrahost.events.HostStartEvent;
import com.github.lansalio.ultrahost.events.HostStopEvent;
import com.github.lansalio.ultrahost.events.HostWinEvent;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * A OITC that is a simple host game
 */
public class OITC extends Game implements Listener {

    /**
     * Points per game player, seeded with 0 in onStart and read by the leaderboard task and the
     * damage handler, which unboxes entries and so relies on that seeding. Entries are not removed
     * when a player leaves the game list, so the leaderboard keeps ranking them.
     */
    private final HashMap<GamePlayer, Integer> playerPoints = new HashMap<>();

    public OITC() {
        // The configured start time is passed one higher; onEntityDamage blocks hits while
        // getStartTime() is above 1.
        super("OITC",
                Utils.translate(ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.Games.OITC.displayname")),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.min_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.max_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.start_time") + 1);
        // Handlers stay active from construction until a HostStopEvent reaches onOITCEnd.
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onOITCStart(HostStartEvent e) {
        // Runs for any HostStartEvent, handing this game to the player utilities.
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onStart() {
        for (GamePlayer players : this.getGamePlayers()) {
            // Clears potions, flight, health and hunger so every player starts equal.
            players.getPlayer().getActivePotionEffects().forEach(types -> players.getPlayer().removePotionEffect(types.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0);
            players.getPlayer().setFoodLevel(20);
            if (getArena().isHasKit()) {
                players.getPlayer().getInventory().setContents(this.getArena().getKits().get("OITC").getInventory());
                players.getPlayer().getInventory().setArmorContents(this.getArena().getKits().get("OITC").getArmor());
            }
            // Arena locations are looked up by stringified index, so they must be stored under
            // keys "0" to size-1; with 3 locations nextInt(3) yields 0, 1 or 2, e.g. key "2".
            players.getPlayer().teleport(getArena().getLocations().get(String.valueOf(new Random().nextInt(this.getArena().getLocations().size()))));
            playerPoints.put(players, 0);
        }

        // Reused by every run of the task, so it is cleared at the start of each run.
        final List<String> newTop = new ArrayList<>();
        // Repeats from tick 0 every 20 × announce_points ticks, read from the plugin's own config;
        // announce_points 30 gives 600 ticks, about 30 seconds.
        BukkitTask id = Bukkit.getScheduler().runTaskTimer(UltraHost.getInstance(), () -> {
            newTop.clear();
            // Highest score first; players with equal points keep the HashMap's iteration order.
            List<Map.Entry<GamePlayer, Integer>> topPlayers = playerPoints.entrySet().stream()
                    .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                    .collect(Collectors.toList());
            ConfigHandler.Configs.LANG.getConfig().getStringList("OITC.points_announce").forEach(lines -> {
                // "%points_N%" is replaced with the points of the N-th best player
                if (lines.contains("%points_")) {
                    // The rank is the text after the first underscore with percent signs stripped,
                    // e.g. a line "%points_2%" splits into "%points" and "2%", giving 2.
                    final int top = Integer.parseInt(lines.split("_")[1].replace("%", ""));
                    // Lines asking for a rank beyond the number of scored players are dropped,
                    // e.g. rank 3 with two players.
                    if (topPlayers.size() < top) {
                        return;
                    }
                    // Rank N maps to list index N-1, filling both that player's points and name.
                    newTop.add(Utils.translate(lines.replace("%points_" + top + "%", String.valueOf(topPlayers.get(top - 1).getValue()))
                            .replace("%player%", topPlayers.get(top - 1).getKey().getPlayer().getName())));
                } else {
                    // Lines without a rank placeholder are passed through after colour
                    // translation.
                    newTop.add(Utils.translate(lines));
                }
            });
            newTop.forEach(lines -> {
                // Only players still in the game list receive the leaderboard.
                this.getGamePlayers().forEach(gamePlayer ->
                        gamePlayer.getPlayer().sendMessage(Utils.translate(lines)));
            });
        }, 0L, 20L * UltraHost.getInstance().getConfig().getInt("HOST.Games.OITC.announce_points"));
        // Stores the repeating task's id on the game via setTaskID.
        this.setTaskID(id.getTaskId());
    }

    @Override
    public void onFailed() {
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Quits count only while the game is STARTED and the player is still listed; checkWin runs
        // after removal so the size it sees excludes the leaver.
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
        if (gamePlayer == null) return;
        if (this.getCurrentStatus() == Status.STARTED && this.getGamePlayers().contains(gamePlayer)) {
            this.getGamePlayers().remove(gamePlayer);
            checkWin(gamePlayer);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getEntity());
        if (gamePlayer == null) return;
        // Lethal hits between game players are zeroed in onEntityDamage, so this covers other
        // deaths, which knock the player out with no message and drops turned to air.
        if (this.getGamePlayers().contains(gamePlayer)) {
            e.setDeathMessage(null);
            e.getDrops().forEach(itemStack -> itemStack.setType(Material.AIR));
            this.getGamePlayers().remove(gamePlayer);
            // Respawn is queued with delay 0 and the win check with delay 1, so the respawn is
            // scheduled ahead of any rollback or win handling for that player.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
                gamePlayer.getPlayer().spigot().respawn();
            }, 0L);
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
                checkWin(gamePlayer);
            }, 1L);
        }
    }

    @EventHandler
    public void onOITCEnd(HostStopEvent e) {
        // Any HostStopEvent removes every handler of this listener, ending all OITC event
        // handling.
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent e) {
        if (this.getCurrentStatus() == Status.STARTED) {
            // The hit sound is resolved through the config listener by server version.
            Sound sound = UltraHost.getInstance().getConfigListener().getSoundByVersion("HIT");
            if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
                GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
                GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getDamager());
                if (gamePlayer == null || gameDamager == null) return;
                // While the start time is above 1, any hit involving a game player as victim or
                // attacker is cancelled.
                if ((this.getStartTime() > 1 && this.getGamePlayers().contains(gamePlayer)) || (this.getStartTime() > 1 && this.getGamePlayers().contains(gameDamager))) {
                    e.setCancelled(true);
                } else if (this.getGamePlayers().contains(gamePlayer) && this.getGamePlayers().contains(gameDamager)) {
                    e.setCancelled(false);
                    // Only a hit that would kill is scored; smaller melee hits deal normal damage.
                    // The hit is zeroed and the victim respawned instead of dying.
                    if (gamePlayer.getPlayer().getHealth() <= e.getFinalDamage()) {
                        e.setDamage(0.0);
                        // Adds the sword points, or sets them when the attacker has 0; with sword
                        // = 2, 3 points become 5.
                        playerPoints.put(gameDamager, playerPoints.get(gameDamager) > 0 ?
                                playerPoints.get(gameDamager) + ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword") :
                                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword"));
                        // Victim loses the sword points but never drops below 0; with sword = 2, 1
                        // point becomes 0 and 5 become 3.
                        playerPoints.put(gamePlayer, playerPoints.get(gamePlayer) >= ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword") ? playerPoints.get(gamePlayer) - ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword") : 0);
                        gamePlayer.getPlayer().setHealth(20.0);
                        gamePlayer.getPlayer().setFoodLevel(20);
                        // The loss message is sent only when the victim still has points left.
                        if (playerPoints.get(gamePlayer) > 0) {
                            gamePlayer.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("OITC.points-").replace("%playerPoints%", String.valueOf(playerPoints.get(gamePlayer))).replace("%points%", String.valueOf(ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword")))));
                        }
                        if (getArena().isHasKit()) {
                            gamePlayer.getPlayer().getInventory().setContents(this.getArena().getKits().get("OITC").getInventory());
                            gamePlayer.getPlayer().getInventory().setArmorContents(this.getArena().getKits().get("OITC").getArmor());
                        }
                        gamePlayer.getPlayer().teleport(getArena().getLocations().get(String.valueOf(new Random().nextInt(this.getArena().getLocations().size()))));
                        gameDamager.getPlayer().playSound(gameDamager.getPlayer().getLocation(), sound, 1.0f, 1.0f);
                        // Slot 17 is overwritten with a single arrow, so a kill refills the
                        // attacker to exactly one arrow there.
                        gameDamager.getPlayer().getInventory().setItem(17, new ItemStack(Material.ARROW, 1));
                        gameDamager.getPlayer().updateInventory();
                        gameDamager.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("OITC.points+").replace("%playerPoints%", String.valueOf(playerPoints.get(gameDamager))).replace("%points%", String.valueOf(ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.sword")))));
                        // At or above the win points the attacker wins; e.g. win = 20 with 18
                        // points and sword = 2 wins on this kill. This path fires no rollback
                        // before the win event.
                        if (playerPoints.get(gameDamager) >= ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.win"))
                            Bukkit.getPluginManager().callEvent(new HostWinEvent(gameDamager, this));
                    }
                }
            } else if (e.getDamager() instanceof Arrow) {
                // Arrows are handled only when both shooter and target are players listed in this
                // game.
                Projectile projectile = (Projectile) e.getDamager();
                if (projectile.getShooter() instanceof Player && e.getEntity() instanceof Player) {
                    Arrow arrow = (Arrow) e.getDamager();
                    GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
                    GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) arrow.getShooter());
                    if (gamePlayer == null || gameDamager == null) return;
                    if (!this.getGamePlayers().contains(gamePlayer) || !this.getGamePlayers().contains(gameDamager)) return;
                    // Hitting oneself just returns one arrow in slot 17, with no points and no
                    // damage change.
                    if (gamePlayer == gameDamager) {
                        gameDamager.getPlayer().getInventory().setItem(17, new ItemStack(Material.ARROW, 1));
                        return;
                    }
                    // Every arrow hit between two game players scores, whatever its damage, using
                    // the bow points and the same 0 rule as melee.
                    playerPoints.put(gameDamager, playerPoints.get(gameDamager) > 0 ?
                            playerPoints.get(gameDamager) + ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow") :
                            ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow"));

                    playerPoints.put(gamePlayer, playerPoints.get(gamePlayer) >= ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow") ? playerPoints.get(gamePlayer) - ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow") : 0);
                    // The arrow deals no damage; the victim is reset and respawned as after a
                    // melee kill.
                    e.setDamage(0.0);
                    if (playerPoints.get(gamePlayer) > 0) {
                        gamePlayer.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("OITC.points-").replace("%playerPoints%", String.valueOf(playerPoints.get(gamePlayer))).replace("%points%", String.valueOf(ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow")))));
                    }
                    gameDamager.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("OITC.points+").replace("%playerPoints%", String.valueOf(playerPoints.get(gameDamager))).replace("%points%", String.valueOf(ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.bow")))));

                    gamePlayer.getPlayer().setHealth(20.0);
                    gamePlayer.getPlayer().setFoodLevel(20);
                    if (getArena().isHasKit()) {
                        gamePlayer.getPlayer().getInventory().setContents(this.getArena().getKits().get("OITC").getInventory());
                        gamePlayer.getPlayer().getInventory().setArmorContents(this.getArena().getKits().get("OITC").getArmor());
                    }
                    gamePlayer.getPlayer().teleport(getArena().getLocations().get(String.valueOf(new Random().nextInt(this.getArena().getLocations().size()))));
                    gameDamager.getPlayer().playSound(gameDamager.getPlayer().getLocation(), sound, 1.0f, 1.0f);
                    gameDamager.getPlayer().getInventory().setItem(17, new ItemStack(Material.ARROW, 1));
                    gameDamager.getPlayer().updateInventory();
                    // Reaching the win points by arrow rolls the shooter back before firing
                    // HostWinEvent.
                    if (playerPoints.get(gameDamager) >= ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.OITC.points.win")) {
                        Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gameDamager, this));
                        Bukkit.getPluginManager().callEvent(new HostWinEvent(gameDamager, this));
                    }
                }
            }
        }
    }

    /**
     * Called after the player is already removed from the game list, so the size counts only the
     * remaining players; the leaving player is rolled back in each of the three cases.
     */
    private void checkWin(GamePlayer gamePlayer) {
        // With two or more left, the elimination message goes to the remaining players with the
        // new count.
        if (this.getGamePlayers().size() > 1) {
            this.getGamePlayers().forEach(players -> {
                players.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ELIMINATED")
                        .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                        .replace("%host%", this.getDisplayName())
                        .replace("%players%", String.valueOf(this.getGamePlayers().size()))
                        .replace("%maxPlayers%", String.valueOf(this.getMaxPlayers()))));
            });
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
        } else if (this.getGamePlayers().isEmpty()) {
            // The last players went out in the same tick: no one wins, the event ends once
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            if (this.getCurrentStatus() == Status.STARTED) UltraHost.getInstance().getGameManager().stopGame(null, false);
        } else {
            // Exactly one player is left, and that player at index 0 wins.
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            Bukkit.getPluginManager().callEvent(new HostWinEvent(this.getGamePlayers().get(0), this));
        }
    }

}

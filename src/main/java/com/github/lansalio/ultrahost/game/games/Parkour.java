/*
 * Runs a parkour host game driven by Bukkit events: the constructor reads its settings from config
 * and registers the instance as a listener, and any HostStopEvent unregisters it. While the game
 * is STARTED, move events send falling players back to the arena's "Pos" location or to their last
 * iron-plate checkpoint, and they record new checkpoints. Stepping on a gold plate rolls back
 * every player and fires a win for the player who stepped on it. Quitting or dying removes a
 * player, and checkWin either announces the elimination or, once one player is left, declares that
 * player the winner.
 */
package com.github.lansalio.ultrahost.game.games;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.events.HostPlayerRollbackEvent;
import com.github.lansalio.ultrahost.events.HostStartEvent;
import com.github.lansalio.ultrahost.events.HostStopEvent;
import com.github.lansalio.ultrahost.events.HostWinEvent;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A Parkour that is a simple host game
 */
public class Parkour extends Game implements Listener {

    /**
     * Maps each player to the block location of the last checkpoint plate they reached. Whether a
     * player has a key here decides if falls return them to "Pos" or to that checkpoint.
     */
    private final HashMap<GamePlayer, Location> checkPoints = new HashMap<>();

    public Parkour() {
        // The configured start time is passed with one added, so a value of 10 becomes 11.
        super("Parkour",
                Utils.translate(ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.Games.Parkour.displayname")),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.Parkour.min_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.Parkour.max_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.Parkour.start_time") + 1);
        // Every constructed Parkour starts listening at once and keeps listening until a
        // HostStopEvent unregisters it.
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onParkourStart(HostStartEvent e) {
        // Reacts to any HostStartEvent without checking which game it belongs to, and hands this
        // game to the player utilities.
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onStart() {
        // Clears each participant's potion effects, flight and hunger, sets health to 20, and
        // sends them to the arena location "Pos".
        for (GamePlayer players : this.getGamePlayers()) {
            players.getPlayer().getActivePotionEffects().forEach(types -> players.getPlayer().removePotionEffect(types.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0);
            players.getPlayer().setFoodLevel(20);
            players.getPlayer().teleport(getArena().getLocations().get("Pos"));
        }
    }

    @Override
    public void onFailed() {
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        if (this.getCurrentStatus() == Game.Status.STARTED) {
            final GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
            if (gamePlayer == null) return;
            final Material winPlate = UltraHost.getInstance().getConfigListener().getMaterialByVersion("GOLD_PLATE");
            final Material checkPlate = UltraHost.getInstance().getConfigListener().getMaterialByVersion("IRON_PLATE");
            if (this.getGamePlayers().contains(gamePlayer)) {
                // Ignores movement that stays inside the same block, such as turning the head, so
                // the fall and plate checks run only when block coordinates change.
                if (e.getFrom().getBlockX() == e.getTo().getBlockX() && e.getFrom().getBlockY() == e.getTo().getBlockY() && e.getFrom().getBlockZ() == e.getTo().getBlockZ())
                    return;
                // A player with no checkpoint who is at Y 5 or below, for example Y 4.9, is sent
                // back to "Pos".
                if (gamePlayer.getPlayer().getLocation().getY() <= 5 && !this.getCheckPoints().containsKey(gamePlayer)) {
                    gamePlayer.getPlayer().teleport(getArena().getLocations().get("Pos"));
                }
                // Sends a player back once they are more than one block below their checkpoint.
                // With a checkpoint at block Y 64, Y 62.9 triggers it (62.9 < 63), but Y 63.0 does
                // not.
                if (this.getCheckPoints().containsKey(gamePlayer) && gamePlayer.getPlayer().getLocation().getY() < this.getCheckPoints().get(gamePlayer).getBlockY() - 1) {
                    gamePlayer.getPlayer().teleport(this.getCheckPoints().get(gamePlayer));
                }
                if (e.getTo().getBlock().getType() == checkPlate) {
                    // Stepping on the same plate again returns early, so the checkpoint message is
                    // not repeated.
                    if (e.getTo().getBlock().getLocation().equals(this.getCheckPoints().get(gamePlayer))) return;
                    this.getCheckPoints().put(gamePlayer, e.getTo().getBlock().getLocation());
                    gamePlayer.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("CHECK_POINT")));
                } else if (e.getTo().getBlock().getType() == winPlate) {
                    // On a win, a rollback event fires for every remaining player, the winner
                    // included, before the win event.
                    for (GamePlayer players : this.getGamePlayers()) {
                        Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(players, this));
                    }
                    Bukkit.getPluginManager().callEvent(new HostWinEvent(gamePlayer, this));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
        if (gamePlayer == null) return;
        if (this.getCurrentStatus() == Status.STARTED && this.getGamePlayers().contains(gamePlayer)) {
            // The player is removed before checkWin, so the size check counts only the players who
            // remain.
            this.getGamePlayers().remove(gamePlayer);
            checkWin(gamePlayer);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getEntity());
        if (gamePlayer == null) return;
        if (this.getGamePlayers().contains(gamePlayer)) {
            // Suppresses the death message and turns every drop into AIR, so the player drops
            // nothing.
            e.setDeathMessage(null);
            e.getDrops().forEach(itemStack -> itemStack.setType(Material.AIR));
            this.getGamePlayers().remove(gamePlayer);
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
                gamePlayer.getPlayer().spigot().respawn();
            }, 0L);
            // The respawn runs on the next tick and checkWin runs one tick later, so the
            // elimination is handled after the player has respawned.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
                checkWin(gamePlayer);
            }, 1L);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (this.getCurrentStatus() == Game.Status.STARTED && e.getEntity() instanceof Player) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
            if (gamePlayer == null) return;
            if (this.getGamePlayers().contains(gamePlayer)) {
                // Fall, falling-block and void damage sends a player without a checkpoint back to
                // "Pos". A player with a checkpoint is returned by the move handler instead.
                if ((e.getCause() == EntityDamageEvent.DamageCause.FALL ||
                        e.getCause() == EntityDamageEvent.DamageCause.FALLING_BLOCK ||
                        e.getCause() == EntityDamageEvent.DamageCause.VOID) && !this.getCheckPoints().containsKey(gamePlayer)) {
                    gamePlayer.getPlayer().teleport(getArena().getLocations().get("Pos"));
                }
                // Every kind of damage to a participant is cancelled, whatever its cause.
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent e) {
        if (this.getCurrentStatus() == Status.STARTED) {
            if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
                GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
                GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getDamager());
                if (gamePlayer == null || gameDamager == null) return;
                // Cancels player-versus-player hits when either side is a participant.
                if (this.getGamePlayers().contains(gamePlayer) || this.getGamePlayers().contains(gameDamager)) {
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onParkourEnd(HostStopEvent e) {
        HandlerList.unregisterAll(this);
    }

    private void checkWin(GamePlayer gamePlayer) {
        // With two or more players left, each of them gets the elimination message, where
        // %players% is the remaining count. If five players joined and one dies, it shows 4.
        // Otherwise the eliminated player is rolled back and the player at index 0 wins.
        if (this.getGamePlayers().size() > 1) {
            this.getGamePlayers().forEach(players -> {
                players.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ELIMINATED")
                        .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                        .replace("%host%", this.getDisplayName())
                        .replace("%players%", String.valueOf(this.getGamePlayers().size()))
                        .replace("%maxPlayers%", String.valueOf(this.getMaxPlayers()))));
            });
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
        } else {
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            Bukkit.getPluginManager().callEvent(new HostWinEvent(this.getGamePlayers().get(0), this));
        }
    }

    /**
     * Returns the live map, so changes made by callers affect checkpoint handling.
     */
    public HashMap<GamePlayer, Location> getCheckPoints() {
        return checkPoints;
    }
}

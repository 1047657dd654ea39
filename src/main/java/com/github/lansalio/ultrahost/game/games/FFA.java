/*
 * Runs a free-for-all host game in which players drop out on death or quit until one is left. The
 * constructor reads its settings from the config and registers the instance as a listener. A
 * HostStartEvent starts the countdown in PlayerUtils, which then calls onStart or onFailed.
 * onStart readies and teleports the players and starts a PvP countdown, during which hits are
 * cancelled. Deaths and quits go through checkWin, and a HostStopEvent unregisters the listener.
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

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A FFA that is a simple host game: the last one standing wins
 */
public class FFA extends Game implements Listener {

    public FFA() {
        // The start time gets one extra second because the countdown stops once it reaches 1:
        // start_time 10 becomes 11, and after ten one-second ticks it hits 1 and the game starts.
        super("FFA",
                Utils.translate(ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.Games.FFA.displayname")),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FFA.min_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FFA.max_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FFA.start_time") + 1);
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onFFAStart(HostStartEvent e) {
        // This runs on any HostStartEvent, since nothing checks which game the event names; init
        // drives this game's status and countdown.
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onStart() {
        for (GamePlayer players : this.getGamePlayers()) {
            players.getPlayer().getActivePotionEffects().forEach(types -> players.getPlayer().removePotionEffect(types.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0);
            players.getPlayer().setFoodLevel(20);
            // The kit is stored under the key KIT and the spawn under Pos; setting the contents
            // replaces the whole inventory instead of adding to it.
            if (getArena().isHasKit()) {
                players.getPlayer().getInventory().setContents(this.getArena().getKits().get("KIT").getInventory());
                players.getPlayer().getInventory().setArmorContents(this.getArena().getKits().get("KIT").getArmor());
            }
            players.getPlayer().teleport(getArena().getLocations().get("Pos"));
        }
        // Reuses the start time field as the PvP countdown, with the first tick at once;
        // onEntityDamage reads that field to block hits until it drops to 1.
        UltraHost.getInstance().getPlayerUtils().initPvPTime(getGamePlayers(), this, 0);
    }

    @Override
    public void onFailed() {
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
        if (gamePlayer == null) return;
        // Quits before the start are ignored here; only a started game removes the player and
        // checks for a winner.
        if (this.getCurrentStatus() == Status.STARTED && this.getGamePlayers().contains(gamePlayer)) {
            this.getGamePlayers().remove(gamePlayer);
            checkWin(gamePlayer);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getEntity());
        if (gamePlayer == null) return;
        if (this.getGamePlayers().contains(gamePlayer)) {
            e.setDeathMessage(null);
            // Turning every drop to air leaves nothing on the ground, so kit items do not carry
            // out of the game.
            e.getDrops().forEach(itemStack -> itemStack.setType(Material.AIR));
            this.getGamePlayers().remove(gamePlayer);
            // Respawn runs on the next tick and checkWin one tick after that, so the rollback and
            // win events see the player already respawned.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> gamePlayer.getPlayer().spigot().respawn(), 0L);
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> checkWin(gamePlayer), 1L);
        }
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent e) {
        if (this.getCurrentStatus() == Status.STARTED && e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
            GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getDamager());
            if (gamePlayer == null || gameDamager == null) return;
            // A start time above 1 means the PvP countdown is still running; hits are only blocked
            // between two players the game manager tracks.
            if (this.getStartTime() > 1) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onFFAEnd(HostStopEvent e) {
        // Unregisters on any stop event, so this instance hears nothing afterwards; each new FFA
        // registers itself again in its constructor.
        HandlerList.unregisterAll(this);
    }

    private void checkWin(GamePlayer gamePlayer) {
        // The player has already been removed, so the size counts those still in: with 3 left they
        // are told of the elimination and only the eliminated player is rolled back.
        if (this.getGamePlayers().size() > 1) {
            this.getGamePlayers().forEach(players -> players.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ELIMINATED")
                    .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                    .replace("%host%", this.getDisplayName())
                    .replace("%players%", String.valueOf(this.getGamePlayers().size()))
                    .replace("%maxPlayers%", String.valueOf(this.getMaxPlayers())))));
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
        } else if (this.getGamePlayers().isEmpty()) {
            // The last players went out in the same tick: no one wins, the event ends once
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            if (this.getCurrentStatus() == Status.STARTED) UltraHost.getInstance().getGameManager().stopGame(null, false);
        } else {
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            // With one player left, index 0 is the winner; the loser is rolled back before the win
            // event fires.
            Bukkit.getPluginManager().callEvent(new HostWinEvent(this.getGamePlayers().get(0), this));
        }
    }
}

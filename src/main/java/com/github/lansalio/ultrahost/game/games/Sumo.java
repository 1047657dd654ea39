/*
 * Runs a sumo elimination game in which two randomly drawn players fight on the arena's Pos1 and
 * Pos2 spots while the others wait. The constructor registers Bukkit listeners for movement,
 * damage, death and quits. A fighter who touches water, sinks to Y 5 or lower, dies or quits is
 * removed from both roundPlayers and the game's player list. nextOrWin then either sends the
 * survivor back to pre-spawn and calls onStart to draw a new pair, or fires a win event for the
 * last player. A HostStopEvent unregisters every handler of this instance.
 */
package com.github.lansalio.ultrahost.game.games;

import com.github.lansalio.ultrahost.ConfigHandler.Configs;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.events.HostLeaveEvent;
import com.github.lansalio.ultrahost.events.HostPlayerRollbackEvent;
import com.github.lansalio.ultrahost.events.HostStartEvent;
import com.github.lansalio.ultrahost.events.HostStopEvent;
import com.github.lansalio.ultrahost.events.HostWinEvent;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;

import java.util.ArrayList;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import static com.github.lansalio.ultrahost.utils.Utils.translate;

public class Sumo extends Game implements Listener {

    /**
     * Holds the pair fighting in the current round. Each elimination path removes the loser before
     * calling nextOrWin, so index 0 is then the survivor.
     */
    private final ArrayList<GamePlayer> roundPlayers = new ArrayList<>();

    public Sumo() {
        // The configured start time is passed plus one; onPlayerMove keeps fighters frozen while
        // getStartTime() is above 1.
        super(
                "SUMO",
                translate(Configs.CONFIG.getConfig().getString("HOST.Games.SUMO.displayname")),
                Configs.CONFIG.getConfig().getInt("HOST.Games.SUMO.min_players"),
                Configs.CONFIG.getConfig().getInt("HOST.Games.SUMO.max_players"),
                Configs.CONFIG.getConfig().getInt("HOST.Games.SUMO.start_time") + 1
        );

        // Handlers are live from construction, before the game starts, and stay live until
        // onSumoEnd unregisters them.
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onSumoStart(HostStartEvent event) {
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onFailed() {
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @Override
    public void onStart() {
        // onStart runs again after every elimination, so the stored task is cancelled and the
        // previous pair cleared before a new pair is drawn.
        Bukkit.getScheduler().cancelTask(getTaskID());
        getRoundPlayers().clear();

        // Needs at least two game players, since Random.nextInt(0) throws
        // IllegalArgumentException. nextOrWin only restarts a round when more than one player
        // remains.
        GamePlayer playerA = getGamePlayers().get(new Random().nextInt(getGamePlayers().size()));
        // playerB is drawn from the list without playerA, and the bound is that same filtered
        // count, so the index is always in range. For example, with 5 players the filtered list
        // has 4 entries and the index is 0 to 3.
        GamePlayer playerB = getGamePlayers().stream().filter(p -> p != playerA).collect(Collectors.toList()).get(new Random().nextInt((int) getGamePlayers().stream().filter(p -> p != playerA).count()));

        // Only the waiting players receive NEXT_ROUND, with both fighters' display names filled
        // in.
        getGamePlayers().stream().filter(p-> p != playerA && p != playerB).collect(Collectors.toList()).forEach(players -> players.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("NEXT_ROUND")
                .replace("%playerA%", playerA.getPlayer().getDisplayName()).replace("%playerB%", playerB.getPlayer().getDisplayName()))));

        getRoundPlayers().add(playerA);
        getRoundPlayers().add(playerB);

        getRoundPlayers().forEach(players -> {
            // Each fighter is reset the same way: effects removed, flight off, health and food set
            // to 20.
            players.getPlayer().getActivePotionEffects().forEach(type -> players.getPlayer().removePotionEffect(type.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0D);
            players.getPlayer().setFoodLevel(20);

            // The kit is looked up under the upper-cased game name.
            if (getArena().isHasKit()) {
                players.getPlayer().getInventory().setContents(getArena().getKits().get(getName().toUpperCase()).getInventory());
                players.getPlayer().getInventory().setArmorContents(getArena().getKits().get(getName().toUpperCase()).getArmor());
                players.getPlayer().updateInventory();
            }
        });

        playerA.getPlayer().teleport(getArena().getLocations().get("Pos1"));
        playerB.getPlayer().teleport(getArena().getLocations().get("Pos2"));

        UltraHost.getInstance().getPlayerUtils().initPvPTime(getRoundPlayers(), this, 0);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (getCurrentStatus() != Status.STARTED) {
            return;
        }

        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getPlayer());
        if (gamePlayer == null) {
            return;
        }

        World world = gamePlayer.getPlayer().getLocation().getWorld();
        Location playerLoc = gamePlayer.getPlayer().getLocation();

        // During the countdown, fighters are held in place by sending them back to where the move
        // started.
        if (getRoundPlayers().contains(gamePlayer) && getStartTime() > 1) {
            event.setTo(event.getFrom());
            event.getTo().setY(event.getFrom().getY());
            return;
        }

        // Scans a 3 by 3 by 3 block cube around the player, built from truncated coordinates; for
        // example, X 10.4 gives x from 9 to 11.
        for (int x = (int) (playerLoc.getX() - 1); x <= (int) ((playerLoc.getX() + 1)); x++) {
            for (int y = (int) (playerLoc.getY() - 1); y <= (int) (playerLoc.getY() + 1); y++) {
                for (int z = (int) (playerLoc.getZ() - 1); z <= (int) (playerLoc.getZ() + 1); z++) {
                    // A fighter is eliminated if any block in the cube is the version-resolved
                    // water material, or if their Y is 5 or lower.
                    if (getRoundPlayers().contains(gamePlayer) && (world.getBlockAt(x, y, z).getType() == UltraHost.getInstance().getConfigListener().getMaterialByVersion("WATER") || gamePlayer.getPlayer().getLocation().getY() <= 5)) {
                        // A move that stays in the same block, such as only turning the head, does
                        // not eliminate; elimination waits until the player enters another block.
                        if (event.getFrom().getBlockX() == event.getTo().getBlockX() && event.getFrom().getBlockY() == event.getTo().getBlockY() && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
                            return;
                        }

                        // Removing the player from both lists first lets nextOrWin count only the
                        // remaining players and find the survivor at index 0.
                        getRoundPlayers().remove(gamePlayer);
                        getGamePlayers().remove(gamePlayer);

                        nextOrWin(gamePlayer);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Expects the loser to be already removed. For example, with 3 players, the first fall leaves
     * 2, so a new round starts; the next fall leaves 1, so that player wins.
     */
    private void nextOrWin(GamePlayer gamePlayer) {
        if (getGamePlayers().size() > 1) {
            getGamePlayers().forEach(players -> players.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("ELIMINATED")
                    .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                    .replace("%host%", getDisplayName())
                    .replace("%players%", String.valueOf(getGamePlayers().size()))
                    .replace("%maxPlayers%", String.valueOf(getMaxPlayers())))));

            // The survivor is sent back to pre-spawn with an empty inventory and no armour, since
            // onStart may not draw them again.
            getRoundPlayers().get(0).getPlayer().teleport(getArena().getPreSpawn());
            getRoundPlayers().get(0).getPlayer().getInventory().clear();
            getRoundPlayers().get(0).getPlayer().getInventory().setArmorContents(null);

            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            onStart();
        } else {
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            // The remaining fighter is the winner. Clearing roundPlayers afterwards stops the
            // move, void and death handlers from treating anyone as a fighter.
            Bukkit.getPluginManager().callEvent(new HostWinEvent(getRoundPlayers().get(0), this));
            getRoundPlayers().clear();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getPlayer());
        if (gamePlayer == null) {
            return;
        }

        // A fighter who quits loses like a fall. A waiting player who quits only fires
        // HostLeaveEvent. This handler does not check the game status.
        if (getGamePlayers().contains(gamePlayer)) {
            if (getRoundPlayers().contains(gamePlayer)) {
                getRoundPlayers().remove(gamePlayer);
                getGamePlayers().remove(gamePlayer);

                nextOrWin(gamePlayer);
            } else {
                Bukkit.getPluginManager().callEvent(new HostLeaveEvent(event.getPlayer(), this));
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (getCurrentStatus() != Status.STARTED) {
            return;
        }

        if (event.getEntity() instanceof Player) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getEntity());
            if (gamePlayer == null) {
                return;
            }

            // Void damage is cancelled for fighters, because falling low is handled as an
            // elimination in onPlayerMove.
            if (event.getCause() == EntityDamageEvent.DamageCause.VOID && getRoundPlayers().contains(gamePlayer)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getEntity());
        if (gamePlayer == null) {
            return;
        }

        if (getRoundPlayers().contains(gamePlayer)) {
            // The fighter's death message is cleared and the drops are turned into air.
            event.setDeathMessage(null);
            event.getDrops().forEach(drop -> drop.setType(Material.AIR));

            getRoundPlayers().remove(gamePlayer);
            getGamePlayers().remove(gamePlayer);

            // The respawn is queued with no delay, and nextOrWin one tick later, so the dead
            // player respawns before the next round or the win is handled.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> gamePlayer.getPlayer().spigot().respawn(), 0L);
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> nextOrWin(gamePlayer), 1L);
        } else {
            // Any other tracked player who dies fires HostLeaveEvent.
            Bukkit.getPluginManager().callEvent(new HostLeaveEvent(event.getEntity(), this));
        }
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent event) {
        if (getCurrentStatus() != Status.STARTED) {
            return;
        }

        if (event.getEntity() instanceof Player && event.getDamager() instanceof Player) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getEntity());
            GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getDamager());
            if (gamePlayer == null || gameDamager == null) {
                return;
            }

            // Any hit involving a game player is cancelled first. It is allowed again, at zero
            // damage, only when both players are the current fighters, so they can push each other
            // without losing health.
            if (getGamePlayers().contains(gamePlayer) || getGamePlayers().contains(gameDamager)) {
                event.setCancelled(true);
            }
            if (getRoundPlayers().contains(gamePlayer) && getRoundPlayers().contains(gameDamager)) {
                event.setCancelled(false);
                event.setDamage(0);
            }
        }
    }

    @EventHandler
    public void onSumoEnd(HostStopEvent event) {
        // Removes every handler this instance registered, including the ones in this class.
        HandlerList.unregisterAll(this);
    }

    public ArrayList<GamePlayer> getRoundPlayers() {
        return this.roundPlayers;
    }
}

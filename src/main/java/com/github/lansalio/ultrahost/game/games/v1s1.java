/*
 * Acts as both the game and its own event listener: the constructor registers it, a HostStartEvent
 * triggers player setup, and a HostStopEvent unregisters every handler. onStart picks two distinct
 * random players, resets and equips them, and sends them to Pos1 and Pos2. When either dies or
 * quits, the loser is removed from both lists, and nextOrWin starts the next round or fires the
 * win event for the one left. gamePlayers holds everyone still in, and roundPlayers holds the
 * current pair.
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
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import static com.github.lansalio.ultrahost.utils.Utils.translate;

/**
 * Rounds of two players with the arena's kit: the one who dies is out, the last one standing wins
 */
public class v1s1 extends Game implements Listener {

    /**
     * Holds at most the two current fighters; once a loser is removed, index 0 is the survivor
     * that nextOrWin relies on.
     */
    private final ArrayList<GamePlayer> roundPlayers = new ArrayList<>();

    public v1s1() {
        // The configured start time gets one added before it becomes the game's start time.
        super(
                "1v1",
                translate(Configs.CONFIG.getConfig().getString("HOST.Games.1v1.displayname")),
                Configs.CONFIG.getConfig().getInt("HOST.Games.1v1.min_players"),
                Configs.CONFIG.getConfig().getInt("HOST.Games.1v1.max_players"),
                Configs.CONFIG.getConfig().getInt("HOST.Games.1v1.start_time") + 1
        );

        // Registering here makes the handlers live as soon as the object exists, before any start
        // event.
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onV1s1Start(HostStartEvent event) {
        // Reacts to every HostStartEvent while registered, without checking which game the event
        // carries.
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onFailed() {
        // Stops with no sender and false, unlike HostStopCommand, which passes the sender and
        // true.
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @Override
    public void onStart() {
        // Cancels the task stored under getTaskID before the pair is chosen; each later round
        // repeats this with whatever id is stored then.
        Bukkit.getScheduler().cancelTask(getTaskID());
        getRoundPlayers().clear();

        // At least two game players are needed. With 5 players, playerA takes an index from 0 to 4
        // and playerB an index from 0 to 3 of the 4 others, so the two never coincide. With one
        // player, nextInt(0) would throw.
        GamePlayer playerA = getGamePlayers().get(new Random().nextInt(getGamePlayers().size()));
        GamePlayer playerB = getGamePlayers().stream().filter(p -> p != playerA).collect(Collectors.toList()).get(new Random().nextInt(getGamePlayers().size() - 1));

        // Everyone not fighting gets NEXT_ROUND with %playerA% and %playerB% filled in.
        getGamePlayers().stream().filter(p -> p != playerA && p != playerB).forEach(players -> players.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("NEXT_ROUND")
                .replace("%playerA%", playerA.getPlayer().getDisplayName()).replace("%playerB%", playerB.getPlayer().getDisplayName()))));

        getRoundPlayers().add(playerA);
        getRoundPlayers().add(playerB);

        // Both fighters start from the same state: no potion effects, no flight, full health and
        // full food.
        getRoundPlayers().forEach(players -> {
            players.getPlayer().getActivePotionEffects().forEach(type -> players.getPlayer().removePotionEffect(type.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0D);
            players.getPlayer().setFoodLevel(20);

            // With a kit, the arena's KIT entry replaces inventory and armor, and updateInventory
            // pushes the change to the client; without one, players keep what they carry.
            if (getArena().isHasKit()) {
                players.getPlayer().getInventory().setContents(getArena().getKits().get("KIT").getInventory());
                players.getPlayer().getInventory().setArmorContents(getArena().getKits().get("KIT").getArmor());
                players.getPlayer().updateInventory();
            }
        });

        // Pos1 and Pos2 come from the arena's location map under these exact keys.
        playerA.getPlayer().teleport(getArena().getLocations().get("Pos1"));
        playerB.getPlayer().teleport(getArena().getLocations().get("Pos2"));

        // Hands the pair to the shared PvP timer; onEntityDamage cancels their hits while
        // getStartTime() is above 1.
        UltraHost.getInstance().getPlayerUtils().initPvPTime(getRoundPlayers(), this, 0);
    }

    /**
     * Runs after the loser has left both lists. With three players, the first loss leaves two, so
     * the survivor goes to the pre-spawn with an empty inventory and onStart picks a fresh pair.
     * The next loss leaves one, and that survivor gets HostWinEvent.
     */
    private void nextOrWin(GamePlayer gamePlayer) {
        if (getGamePlayers().size() > 1) {
            // ELIMINATED goes to those still in, with %players% already counting the loser out.
            getGamePlayers().forEach(players -> players.getPlayer().sendMessage(translate(Configs.LANG.getConfig().getString("ELIMINATED")
                    .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                    .replace("%host%", getDisplayName())
                    .replace("%players%", String.valueOf(getGamePlayers().size()))
                    .replace("%maxPlayers%", String.valueOf(getMaxPlayers())))));

            getRoundPlayers().get(0).getPlayer().teleport(getArena().getPreSpawn());
            getRoundPlayers().get(0).getPlayer().getInventory().clear();
            getRoundPlayers().get(0).getPlayer().getInventory().setArmorContents(null);

            // The loser's rollback event fires before the next round is set up.
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            onStart();
        } else {
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            Bukkit.getPluginManager().callEvent(new HostWinEvent(getRoundPlayers().get(0), this));
            // Clearing the pair leaves no round player, so later deaths are ignored here.
            getRoundPlayers().clear();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getPlayer());
        if (gamePlayer == null) {
            return;
        }

        // A fighter who quits loses the round at once; any other game player quitting while the
        // game is STARTED goes through HostLeaveEvent instead.
        if (getRoundPlayers().contains(gamePlayer)) {
            getRoundPlayers().remove(gamePlayer);
            getGamePlayers().remove(gamePlayer);

            nextOrWin(gamePlayer);
        } else if (getCurrentStatus() == Status.STARTED) {
            Bukkit.getPluginManager().callEvent(new HostLeaveEvent(event.getPlayer(), this));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getEntity());
        if (gamePlayer == null || !getRoundPlayers().contains(gamePlayer)) {
            return;
        }

        // The death message is removed and every dropped stack is turned into air.
        event.setDeathMessage(null);
        event.getDrops().forEach(drop -> drop.setType(Material.AIR));

        getRoundPlayers().remove(gamePlayer);
        getGamePlayers().remove(gamePlayer);

        // Respawn runs on a later tick rather than inside the death event, and nextOrWin runs one
        // tick after that, so the loser has respawned when the rollback event fires.
        Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> gamePlayer.getPlayer().spigot().respawn(), 0L);
        Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> nextOrWin(gamePlayer), 1L);
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only damage between two players during STARTED is considered; anything else is left as
        // the server decided.
        if (getCurrentStatus() != Status.STARTED || !(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) {
            return;
        }

        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getEntity());
        GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getDamager());
        // Hits involving someone outside the game are left alone.
        if (gamePlayer == null || gameDamager == null) {
            return;
        }

        // Only the two round players fight, and only once the PvP time is over
        event.setCancelled(!getRoundPlayers().contains(gamePlayer) || !getRoundPlayers().contains(gameDamager) || getStartTime() > 1);
    }

    @EventHandler
    public void onV1s1End(HostStopEvent event) {
        // Removes every handler of this object, so after any HostStopEvent it hears no more
        // events.
        HandlerList.unregisterAll(this);
    }

    public ArrayList<GamePlayer> getRoundPlayers() {
        return this.roundPlayers;
    }
}

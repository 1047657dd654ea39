/*
 * Runs a mini-game in which players stand on a bedrock platform between the arena's Area.1 and
 * Area.2 corners. A one-second countdown then opens the platform, and anyone who fails to land in
 * water is eliminated. onStart resets players and the platform and starts a timer on startRound,
 * which counts down, turns the platform to air and, while more than one player remains, schedules
 * onStart again for the next round. The move handler detects landings in water, plugs that water
 * block with tagged bedrock and marks the player "falled" for the round. The win handler turns the
 * tagged bedrock back into water. All handlers share the game-player list, the start time (reused
 * as the round countdown) and the stored task id.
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
import com.github.lansalio.ultrahost.utils.Cuboid;
import com.github.lansalio.ultrahost.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitTask;

public class FallIntoWater extends Game implements Listener {
    public FallIntoWater() {
        super("FallIntoWater", Utils.translate(ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.Games.FallIntoWater.displayname")),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FallIntoWater.min_players"),
                ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FallIntoWater.max_players"),
                (ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games.FallIntoWater.start_time") + 1));
        // The instance registers itself as a listener at construction, and the HostStopEvent
        // handler below removes every handler it registered.
        Bukkit.getPluginManager().registerEvents(this, UltraHost.getInstance());
    }

    @EventHandler
    public void onFallIntoWaterStart(HostStartEvent event) {
        UltraHost.getInstance().getPlayerUtils().init(this);
    }

    @Override
    public void onStart() {
        // Rebuilding the platform first means players are teleported onto solid bedrock rather
        // than into the open drop.
        setup();
        for (GamePlayer players : getGamePlayers()) {
            players.getPlayer().getActivePotionEffects().forEach(types -> players.getPlayer().removePotionEffect(types.getType()));
            players.getPlayer().setFlying(false);
            players.getPlayer().setAllowFlight(false);
            players.getPlayer().setHealth(20.0);
            players.getPlayer().setFoodLevel(20);
            // Clearing the "falled" mark lets the move handler detect each player's landing once
            // more in the new round.
            players.getPlayer().removeMetadata("falled", UltraHost.getInstance());

            players.getPlayer().teleport(getArena().getLocations().get("Pos"));
        }

        // The start time doubles as the round countdown, so with round_time 10 it becomes 11 and
        // the immediate startRound call below lowers it to 10.
        setStartTime((UltraHost.getInstance().getConfig().getInt("HOST.Games.FallIntoWater.round_time") + 1));
        // The timer runs every 20 ticks, which is one second, and its id is stored so startRound
        // can cancel it when the countdown ends.
        BukkitTask start = Bukkit.getScheduler().runTaskTimer(UltraHost.getInstance(), this::startRound, 20L, 20L);
        setTaskID(start.getTaskId());
        // The first tick runs at once instead of after the one-second delay, so the platform is
        // refilled and the first broadcast check happens immediately.
        startRound();
    }

    @Override
    public void onFailed() {
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    @EventHandler
    public void onPlayerWalk(PlayerMoveEvent event) {
        // Movement is ignored outside the STARTED status and for players the game manager does not
        // know or who are no longer in this round.
        if (getCurrentStatus() == Status.STARTED) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getPlayer());
            if (gamePlayer == null)
                return;

            if (getGamePlayers().contains(gamePlayer)) {

                // This is the block two below the player's position: one block down from the
                // location, then one more face down.
                Location blockLocation = event.getPlayer().getLocation().add(0, -1, 0).getBlock().getRelative(BlockFace.DOWN).getLocation();

            // The "falled" mark limits handling to one landing per player per round.
            if (!event.getPlayer().hasMetadata("falled")) {
                // Either of the two materials that the config listener resolves for the WATER and
                // WATER2 keys counts as a landing.
                if ((event.getPlayer().getLocation().add(0, -1, 0).getBlock().getRelative(BlockFace.DOWN).getType() == UltraHost.getInstance().getConfigListener().getMaterialByVersion("WATER"))
                        || (event.getPlayer().getLocation().add(0, -1, 0).getBlock().getRelative(BlockFace.DOWN).getType() == UltraHost.getInstance().getConfigListener().getMaterialByVersion("WATER2"))) {
                    // The block change is scheduled with zero delay, so it runs on a later
                    // scheduler tick instead of inside the move event. The tag lets the win
                    // handler tell these plugs apart from other bedrock.
                    Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> {
                        blockLocation.getBlock().setType(Material.BEDROCK);
                        blockLocation.getBlock().setMetadata("eventBlock", new FixedMetadataValue(UltraHost.getInstance(), "Y"));
                    }, 0L);

                    // Resetting the fall distance on landing keeps the fall-damage handler from
                    // eliminating a player who did reach water.
                    event.getPlayer().setFallDistance(0.0F);
                    event.getPlayer().setMetadata("falled", new FixedMetadataValue(UltraHost.getInstance(), "Y"));
                }
            }
        }
    }
}

    @EventHandler
    public void onPlayerWin(HostWinEvent event) {
        Cuboid generatePlatform = new Cuboid(getArena().getTop(), getArena().getBot());
        // Only bedrock tagged eventBlock inside the arena's top/bot cuboid is turned back into
        // water, so the platform and other bedrock stay as they are.
        generatePlatform.getBlocks().stream().filter(block -> block.getType() == Material.BEDROCK && block.hasMetadata("eventBlock")).forEach((blocks) -> blocks.setType(UltraHost.getInstance().getConfigListener().getMaterialByVersion("WATER")));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getPlayer());
        if (gamePlayer == null)
            return;

        if (getCurrentStatus() == Status.STARTED && getGamePlayers().contains(gamePlayer)) {
            getGamePlayers().remove(gamePlayer);
            // checkWin runs with the quitting player already removed, so its size checks count
            // only those still in the round.
            checkWin(gamePlayer);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(event.getEntity());
        if (gamePlayer == null)
            return;

        if (getGamePlayers().contains(gamePlayer)) {
            event.setDeathMessage(null);
            // Drops are turned into air rather than removed, so nothing usable falls from an
            // eliminated player.
            event.getDrops().forEach((itemStack) -> itemStack.setType(Material.AIR));

            getGamePlayers().remove(gamePlayer);

            // The respawn runs on the next tick, and checkWin waits one tick more so the rollback
            // it fires sees a respawned player.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> gamePlayer.getPlayer().spigot().respawn(), 0L);
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> checkWin(gamePlayer), 1L);
        }
    }

    private void startRound() {
        // The same cuboid that setup fills is refilled with bedrock on every tick, which
        // re-solidifies it each second of the countdown.
        Cuboid generatePlatform = new Cuboid(getArena().getLocations().get("Area.1"), getArena().getLocations().get("Area.2"));
        generatePlatform.getBlocks().forEach((blocks) -> blocks.setType(Material.BEDROCK));

        int timeLeft = (int) getStartTime();
        setStartTime(--timeLeft);

        // broadcast_times is a comma list of second values. A message goes out only on the ticks
        // where the remaining time equals one of them.
        final String[] counts = ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_times").split(",");

        for (String count : counts) {
            if (count.equalsIgnoreCase(Long.toString(getStartTime()))) {
                if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global"))
                    Bukkit.broadcastMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("FALLINTOWATER_BROADCAST").replace("%timeLeft%", String.valueOf(timeLeft))));
                else
                    getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("FALLINTOWATER_BROADCAST").replace("%timeLeft%", String.valueOf((int) getStartTime())))));
            }
        }

        // With round_time 10 the countdown reaches 1 on the tenth call, which is nine seconds
        // after onStart.
        if (getStartTime() <= 1) {
            Bukkit.getScheduler().cancelTask(getTaskID());
            // The platform opens and a new round is scheduled only while at least two players
            // remain. Otherwise the timer simply stops.
            if (getGamePlayers().size() > 1) {
                generatePlatform.getBlocks().forEach((blocks) -> blocks.setType(Material.AIR));
                // 120 ticks is six seconds for players to fall and land before onStart rebuilds
                // the platform and teleports them back.
                BukkitTask start = Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), this::onStart, 120L);
                setTaskID(start.getTaskId());
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (getCurrentStatus() == Status.STARTED && event.getEntity() instanceof Player) {

            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getEntity());
            if (gamePlayer == null)
                return;

            if (event.getCause() == EntityDamageEvent.DamageCause.FALL || event.getCause() == EntityDamageEvent.DamageCause.FALLING_BLOCK) {
                // A player is eliminated when the fall ends on a block whose block beneath is not
                // Material.WATER, or when the damage would be lethal even over water. Zeroing the
                // damage keeps the player alive for the rollback.
                if (gamePlayer.getPlayer().getLocation().getBlock().getRelative(BlockFace.DOWN).getType() != Material.WATER || gamePlayer.getPlayer().getHealth() <= event.getFinalDamage()) {
                    event.setDamage(0);
                    onDeath(gamePlayer);
                }
            }
        }
    }

    @EventHandler
    private void onEntityDamage(EntityDamageByEntityEvent event) {
        if (getCurrentStatus() == Status.STARTED && event.getEntity() instanceof Player) {
            if (event.getDamager() instanceof Player) {
                GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) event.getEntity());
                GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer(((Player) event.getDamager()));
                if (gamePlayer == null || gameDamager == null)
                    return;

                // Damage between two players known to the game manager is cancelled while the game
                // runs, so no one can be knocked off the platform.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onFallIntoWaterEnd(HostStopEvent event) {
        // Unregistering removes every handler of this instance, including the win and death
        // handlers, once the event stops.
        HandlerList.unregisterAll(this);
    }

    /**
     * gamePlayer must already be removed from the list. Its size then decides whether the event
     * continues, ends with no winner, or names the single remaining player.
     */
    private void checkWin(final GamePlayer gamePlayer) {
        if (getGamePlayers().size() > 1) {
            getGamePlayers().forEach((players) -> players.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ELIMINATED")
                    .replace("%player%", gamePlayer.getPlayer().getDisplayName())
                    .replace("%host%", getDisplayName())
                    .replace("%players%", String.valueOf(getGamePlayers().size()))
                    .replace("%maxPlayers%", String.valueOf(getMaxPlayers())))));

            // With two or more left, only the eliminated player is rolled back and the round
            // continues.
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
        } else if (getGamePlayers().isEmpty()) {
            // The last players went out in the same tick: no one wins, the event ends once
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            if (getCurrentStatus() == Status.STARTED) UltraHost.getInstance().getGameManager().stopGame(null, false);
        } else {
            Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
            // The win event fires the win handler above, which restores the water.
            Bukkit.getPluginManager().callEvent(new HostWinEvent(getGamePlayers().get(0), this));
        }
    }

    /**
     * Removal comes first, so the following size check counts only the survivors.
     */
    private void onDeath(final GamePlayer gamePlayer) {
        getGamePlayers().remove(gamePlayer);
        gamePlayer.getPlayer().setFallDistance(0.0F);
        Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, this));
        // checkWin is only reached when one or no players remain, and it then ends the event
        // through its win or empty branch.
        if (getGamePlayers().size() <= 1) checkWin(gamePlayer);
    }

    private void setup() {
        Cuboid generatePlatform = new Cuboid(getArena().getLocations().get("Area.1"), getArena().getLocations().get("Area.2"));
        generatePlatform.getBlocks().forEach((blocks) -> blocks.setType(Material.BEDROCK));
    }
}

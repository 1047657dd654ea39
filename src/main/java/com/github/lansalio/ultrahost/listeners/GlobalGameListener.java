/*
 * Runs the hosted-event lifecycle on the Bukkit event bus and guards members while a game is
 * available. Joining saves a player's inventory, armor and location into their GamePlayer, then
 * clears and teleports them. Leaving and rollback restore from that saved state, so a join must
 * come before either. Stopping fires a rollback for every member, returns hoster rewards when the
 * stop is canceled, then clears the game and its manager reference. The chat list is shared by the
 * join, leave, stop, chat and toggle paths. The remaining handlers cancel hunger, commands, PvP,
 * fall damage and block edits for members.
 */
package com.github.lansalio.ultrahost.listeners;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.events.HostForceStartEvent;
import com.github.lansalio.ultrahost.events.HostJoinEvent;
import com.github.lansalio.ultrahost.events.HostLeaveEvent;
import com.github.lansalio.ultrahost.events.HostPlayerRollbackEvent;
import com.github.lansalio.ultrahost.events.HostStopEvent;
import com.github.lansalio.ultrahost.events.HostWinEvent;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class GlobalGameListener implements Listener {

    /**
     * Players whose chat is kept inside the event. Join adds a player only when both host_chat and
     * join_with_chat are enabled. Leave removes the player, stop clears the whole list, and
     * toggleChat flips a single entry.
     */
    private final ArrayList<Player> PlayersWithEventChat = new ArrayList<>();

    /**
     * Runs four checks in order: already a member, game already STARTED, a non-empty inventory
     * when join_with_items is off, and a full game. Each failed check sends its own LANG message
     * and returns before any state changes. Only after every check passes are the join commands
     * run and the player added, announced and reset.
     */
    @EventHandler
    public void onEventJoin(HostJoinEvent e) {
        // The manager lookup gives the player's existing record, or null. On null, a fresh
        // GamePlayer is built for this game, so the contains check below simply fails for
        // newcomers.
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
        if (gamePlayer == null) {
            gamePlayer = new GamePlayer(e.getPlayer(), e.getGame());
        }
        if (e.getGame().getGamePlayers().contains(gamePlayer)) {
            e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ALREADY_IN_EVENT")));
            return;
        }
        if (e.getGame().getCurrentStatus() == Game.Status.STARTED) {
            e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
            return;
        }
        if (!UltraHost.getInstance().getConfig().getBoolean("HOST.General.join_with_items")) {
            if (!Utils.isEmpty(e.getPlayer().getInventory(), true)) {
                e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EMPTY_INVENTORY")));
                return;
            }
        }
        // Example: with max 10 and 10 members, the join is refused unless the player has
        // ultrahost.join.bypass. Bypass joins can therefore push the member count above the
        // maximum.
        if (e.getGame().getGamePlayers().size() >= e.getGame().getMaxPlayers() && !e.getPlayer().hasPermission("ultrahost.join.bypass")) {
            e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_FULL")));
            return;
        }
        if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.host_chat") && ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.join_with_chat")) {
            getPlayersWithEventChat().add(e.getPlayer());
        }
        // Each configured command is dispatched as the joining player, with %player% replaced by
        // their name. They run before the player is added to the game.
        ConfigHandler.Configs.CONFIG.getConfig().getStringList("HOST.General.execute_command_on_join").forEach(commands -> {
            if (ConfigHandler.Configs.CONFIG.getConfig().getStringList("HOST.General.execute_command_on_join").size() >= 1) {
                e.getPlayer().getServer().dispatchCommand(e.getPlayer(),commands.replace("%player%",e.getPlayer().getName()));
            }
        });
        // Adding the member before the announcement makes %players% count the joiner. In
        // non-global mode it also puts the joiner among the recipients.
        e.getGame().getGamePlayers().add(gamePlayer);

        gamePlayer.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("DISABLE_HOST_CHAT")));

        // A broadcast_type of "global", compared case-insensitively, sends the message to the
        // whole server. Any other value sends it only to the game's members.
        if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
            Bukkit.broadcastMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("JOINED").replace("%host%", e.getGame().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%players%", String.valueOf(e.getGame().getGamePlayers().size())).replace("%max-players%", String.valueOf(e.getGame().getMaxPlayers()))));
        } else {
            e.getGame().getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("JOINED").replace("%host%", e.getGame().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%players%", String.valueOf(e.getGame().getGamePlayers().size())).replace("%max-players%", String.valueOf(e.getGame().getMaxPlayers())))));
        }
        // The player is reset to a clean state before play: potion effects removed, full health
        // and food, no fall distance and no flight.
        e.getPlayer().getActivePotionEffects().forEach(potionEffect -> {
            e.getPlayer().removePotionEffect(potionEffect.getType());
        });
        e.getPlayer().setFallDistance(0);
        e.getPlayer().setHealth(20);
        e.getPlayer().setFoodLevel(20);
        e.getPlayer().setFlying(false);
        e.getPlayer().setAllowFlight(false);
        // Inventory and armor are saved into the GamePlayer before being cleared. Leave and
        // rollback hand back exactly these arrays, so reversing the order would restore an empty
        // inventory.
        gamePlayer.setInventory(e.getPlayer().getInventory().getContents());
        gamePlayer.setArmor(e.getPlayer().getInventory().getArmorContents());
        e.getPlayer().getInventory().setArmorContents(null);
        e.getPlayer().getInventory().clear();
        e.getPlayer().setGameMode(GameMode.SURVIVAL);
        // The location is saved before the teleport so that leave and rollback can send the player
        // back here. The destination is the pre-spawn of the game the manager currently holds.
        gamePlayer.setLocation(e.getPlayer().getLocation());
        e.getPlayer().teleport(UltraHost.getInstance().getGameManager().getGame().getArena().getPreSpawn());
    }

    /**
     * NO_IN_EVENT is sent in two cases: the player has no GamePlayer record, or the record is not
     * in this game's member list. Otherwise, saved items are restored, the player is removed and
     * announced, and they are teleported out.
     */
    @EventHandler
    public void onEventLeave(HostLeaveEvent e) {
        GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
        if (gamePlayer == null) {
            e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_IN_EVENT")));
            return;
        }
        // This removal from event chat happens before the membership check. A player with a record
        // who is not in this game still loses event chat.
        getPlayersWithEventChat().remove(e.getPlayer());
        if (!e.getGame().getGamePlayers().contains(gamePlayer)) {
            e.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_IN_EVENT")));
            return;
        }
        e.getPlayer().getActivePotionEffects().forEach(types -> {
            e.getPlayer().removePotionEffect(types.getType());
        });
        // Restores the armor and contents saved at join. updateInventory pushes the change to the
        // client.
        e.getPlayer().getInventory().setArmorContents(gamePlayer.getArmor());
        e.getPlayer().getInventory().setContents(gamePlayer.getInventory());
        e.getPlayer().updateInventory();
        // Removing the player before the announcement makes %players% show the remaining count. In
        // non-global mode it also means the leaver does not receive the message.
        e.getGame().getGamePlayers().remove(gamePlayer);
        if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
            Bukkit.broadcastMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("LEAVED").replace("%host%", e.getGame().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%players%", String.valueOf(e.getGame().getGamePlayers().size())).replace("%max-players%", String.valueOf(e.getGame().getMaxPlayers()))));
        } else {
            e.getGame().getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("LEAVED").replace("%host%", e.getGame().getDisplayName()).replace("%player%", e.getPlayer().getDisplayName()).replace("%players%", String.valueOf(e.getGame().getGamePlayers().size())).replace("%max-players%", String.valueOf(e.getGame().getMaxPlayers())))));
        }
        // on_end_teleport_to_spawn picks between the arena spawn and the location saved at join.
        // onPlayerEliminate uses the same rule.
        if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.on_end_teleport_to_spawn")) {
            gamePlayer.getPlayer().teleport(e.getGame().getArena().getSpawn());
        } else {
            gamePlayer.getPlayer().teleport(gamePlayer.getLocation());
        }
        // When the last member leaves, the game is stopped, with the leaving player passed to
        // stopGame.
        if (e.getGame().getGamePlayers().size() <= 0) {
            UltraHost.getInstance().getGameManager().stopGame(gamePlayer.getPlayer(), true);
        }
    }

    /**
     * A quit only turns into a HostLeaveEvent while the game is STARTING, so the quitter's items
     * are restored through onEventLeave. In any other status this handler does nothing.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            Game game = UltraHost.getInstance().getGameManager().getGame();
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
            if (gamePlayer == null) {
                return;
            }
            if (game.getCurrentStatus() == Game.Status.STARTING) {
                Bukkit.getPluginManager().callEvent(new HostLeaveEvent(e.getPlayer(), game));
            }
        }
    }

    /**
     * Restores one member's health, fall distance, potion effects, saved inventory and armor, then
     * teleports them. Unlike onEventLeave, it neither removes the player from the member list nor
     * touches the chat list or food level.
     */
    @EventHandler
    public void onPlayerEliminate(HostPlayerRollbackEvent e) {
        e.getGamePlayer().getPlayer().setFallDistance(0);
        e.getGamePlayer().getPlayer().setHealth(20);
        e.getGamePlayer().getPlayer().getActivePotionEffects().forEach(types -> {
            e.getGamePlayer().getPlayer().removePotionEffect(types.getType());
        });
        e.getGamePlayer().getPlayer().getInventory().setArmorContents(e.getGamePlayer().getArmor());
        e.getGamePlayer().getPlayer().getInventory().setContents(e.getGamePlayer().getInventory());
        e.getGamePlayer().getPlayer().updateInventory();
        if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.on_end_teleport_to_spawn")) {
            e.getGamePlayer().getPlayer().teleport(e.getGame().getArena().getSpawn());
        } else {
            e.getGamePlayer().getPlayer().teleport(e.getGamePlayer().getLocation());
        }
    }

    /**
     * Runs at HIGHEST priority and first sets the status to OFFLINE. The branch depends on whether
     * the stopper is a Player; any other value, null included, takes the first branch and is shown
     * as "Console". The HOST_STOP message, the hoster cooldown removal and the reward return
     * happen only when isCanceled is true. Rollback and task cancellation happen in both branches.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEventStop(HostStopEvent e) {
        e.getGame().setCurrentStatus(Game.Status.OFFLINE);
        if (!(e.getPlayer() instanceof Player)) {
            // The console branch clears event chat first, while the player branch clears it last.
            // Either way the list ends up empty.
            getPlayersWithEventChat().clear();
            if (e.isCanceled()) {
                if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
                    Bukkit.broadcastMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("HOST_STOP").replace("%player%", "Console").replace("%host%", e.getGame().getDisplayName())));
                } else {
                    e.getGame().getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("HOST_STOP").replace("%player%", "Console").replace("%host%", e.getGame().getDisplayName()))));
                }
                // Removing the hoster's cooldown entry applies only when the hoster is a Player.
                // It is keyed by their UUID.
                if (e.getGame().getHoster() instanceof Player) {
                    UltraHost.getInstance().getInventoryListener().getCooldowns().remove(((Player) e.getGame().getHoster()).getUniqueId());
                }
            }
            // The rollback is fired for each member while the list is still filled. The list is
            // cleared only at the end of this handler.
            e.getGame().getGamePlayers().forEach(gamePlayer -> Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, e.getGame())));
            if (e.isCanceled()) {
                // getContents returns one slot per inventory slot. Rewards are handed back only
                // when that array is longer than 8, meaning the reward inventory has more than 8
                // slots.
                if (UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).getContents().length > 8) {
                    for (ItemStack itemStack : UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).getContents()) {
                        // Empty and AIR slots are skipped. So is any item whose display name
                        // matches one of the two translated names below, and those items stay in
                        // the reward inventory.
                        if (itemStack == null || itemStack.getType() == Material.AIR) {
                            continue;
                        }
                        if (itemStack.hasItemMeta()) {
                            if (itemStack.getItemMeta().hasDisplayName()) {
                                if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cStart Game &7<"))) {
                                    continue;
                                }
                                if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
                                    continue;
                                }
                            }
                        }
                        if (e.getGame().getHoster() instanceof Player) {
                            // What does not fit in the hoster's inventory falls at their feet
                            ((Player) e.getGame().getHoster()).getInventory().addItem(itemStack).values().forEach(rest -> ((Player) e.getGame().getHoster()).getWorld().dropItem(((Player) e.getGame().getHoster()).getLocation(), rest));
                        }
                        // The item is removed from the reward inventory even when the hoster is
                        // not a Player, in which case nobody receives it.
                        UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).removeItem(itemStack);
                    }
                }
            }
            // Cancelling the game's scheduled task by its ID stops that task from running after
            // the stop.
            Bukkit.getScheduler().cancelTask(e.getGame().getTaskID());
        } else {
            Player player = (Player) e.getPlayer();
            // In the player branch the task is cancelled before messages and rollbacks, not after
            // them as in the console branch.
            Bukkit.getScheduler().cancelTask(e.getGame().getTaskID());
            if (e.isCanceled()) {
                if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
                    Bukkit.broadcastMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("HOST_STOP").replace("%player%", player.getDisplayName()).replace("%host%", e.getGame().getDisplayName())));
                } else {
                    e.getGame().getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("HOST_STOP").replace("%player%", player.getDisplayName()).replace("%host%", e.getGame().getDisplayName()))));
                }
                if (e.getGame().getHoster() instanceof Player) {
                    UltraHost.getInstance().getInventoryListener().getCooldowns().remove(((Player) e.getGame().getHoster()).getUniqueId());
                }
            }
            e.getGame().getGamePlayers().forEach(gamePlayer -> Bukkit.getPluginManager().callEvent(new HostPlayerRollbackEvent(gamePlayer, e.getGame())));
            if (e.isCanceled()) {
                if (UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).getContents().length > 8) {
                    for (ItemStack itemStack : UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).getContents()) {
                        if (itemStack == null || itemStack.getType() == Material.AIR) {
                            continue;
                        }
                        if (itemStack.hasItemMeta()) {
                            if (itemStack.getItemMeta().hasDisplayName()) {
                                if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cStart Game &7<"))) {
                                    continue;
                                }
                                if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
                                    continue;
                                }
                            }
                        }
                        if (e.getGame().getHoster() instanceof Player) {
                            // What does not fit in the hoster's inventory falls at their feet
                            ((Player) e.getGame().getHoster()).getInventory().addItem(itemStack).values().forEach(rest -> ((Player) e.getGame().getHoster()).getWorld().dropItem(((Player) e.getGame().getHoster()).getLocation(), rest));
                        }
                        UltraHost.getInstance().getInventoryListener().getItemsRewards(e.getGame().getHoster()).removeItem(itemStack);
                    }
                }
            }
            getPlayersWithEventChat().clear();
        }
        // Shared final reset: members cleared, reward and hoster nulled, and the manager's game
        // set to null. It runs after both branches have finished iterating the member list.
        e.getGame().getGamePlayers().clear();
        e.getGame().setSelectedReward(null);
        e.getGame().setHoster(null);
        UltraHost.getInstance().getGameManager().setGame(null);
    }

    /**
     * Force start works only while STARTING with a start time above 10, and it sets the start time
     * to 2. Example: 30 becomes 2 and FORCE_START is announced. At 8, the sender is told they
     * can't use this now.
     */
    @EventHandler
    public void onForceStart(HostForceStartEvent e) {
        if (e.getGame().getCurrentStatus() == Game.Status.STARTING && e.getGame().getStartTime() > 10) {
            e.getGame().setStartTime(2);
            if (ConfigHandler.Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type").equalsIgnoreCase("global")) {
                Bukkit.broadcastMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("FORCE_START").replace("%host%", e.getGame().getDisplayName())));
            } else {
                e.getGame().getGamePlayers().forEach(gamePlayers -> gamePlayers.getPlayer().sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("FORCE_START").replace("%host%", e.getGame().getDisplayName()))));
            }
        } else {
            e.getPlayer().sendMessage(Utils.translate("&cYou can't use this now"));
        }
    }

    /**
     * While a game is available, any food-level change for a member is cancelled, so members keep
     * the food level of 20 set at join.
     */
    @EventHandler
    public void onHunger(FoodLevelChangeEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
            if (gamePlayer == null) {
                return;
            }
            if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * Applies only to members of the current game. Holders of ultrahost.bypass.commands skip the
     * filter. An empty allowed_commands list allows every command.
     */
    @EventHandler
    public void onCommands(PlayerCommandPreprocessEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
            if (gamePlayer == null) {
                return;
            }
            if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                if (e.getPlayer().hasPermission("ultrahost.bypass.commands")) {
                    return;
                }
                // Block the command only when it matches none of the allowed ones
                List<String> allowedCommands = UltraHost.getInstance().getConfig().getStringList("HOST.General.allowed_commands");
                // Appending a space to both sides makes this a whole-word prefix match. Example
                // with "spawn" allowed: "/spawn" and "/spawn home" pass, but "/spawnpoint" gives
                // "/spawnpoint ", which does not start with "/spawn ", so it is cancelled.
                if (!allowedCommands.isEmpty() && allowedCommands.stream().noneMatch(commands -> (e.getMessage() + " ").startsWith("/" + commands + " "))) {
                    e.setCancelled(true);
                    gamePlayer.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("DISABLED_COMMAND")));
                }
            }
        }
    }

    /**
     * Only while STARTING, and only between two players who both have GamePlayer records. The hit
     * is cancelled if either of them is a member, and the damager gets NO_PVP.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING && e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
            GamePlayer gameDamager = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getDamager());
            if (gamePlayer == null || gameDamager == null) {
                return;
            }
            if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer) || UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gameDamager)) {
                e.setCancelled(true);
                gameDamager.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PVP")));
            }
        }
    }

    /**
     * During STARTING or STARTED, members take no fall, falling-block or void damage. Every other
     * damage cause goes through unchanged.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            if (UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING || UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) {
                if (e.getEntity() instanceof Player) {
                    GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer((Player) e.getEntity());
                    if (gamePlayer == null) {
                        return;
                    }
                    if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                        if (e.getCause() == EntityDamageEvent.DamageCause.FALL || e.getCause() == EntityDamageEvent.DamageCause.FALLING_BLOCK || e.getCause() == EntityDamageEvent.DamageCause.VOID) {
                            e.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless host_chat is enabled, a game is available and the sender is a member of
     * it.
     */
    @EventHandler
    public void onPlayerChatInEvent(AsyncPlayerChatEvent e) {
        if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.host_chat")) {
            if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
                GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
                if (gamePlayer == null) {
                    return;
                }
                if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                    // This filter removes nothing unless the sender has event chat on. If they do,
                    // every recipient without a GamePlayer record is dropped, so only players
                    // known to the manager see the message.
                    e.getRecipients().removeIf(player -> UltraHost.getInstance().getGameManager().getPlayer(player) == null && getPlayersWithEventChat().contains(e.getPlayer()));
                    // Only senders with event chat on get CHAT_FORMAT. The format is a
                    // String.format pattern, so '%' in the game and player names is doubled to
                    // stay literal, and %message% becomes the %2$s slot.
                    if (getPlayersWithEventChat().contains(e.getPlayer())) {
                        // The message goes in as a format argument so '%' in chat text is not parsed
                        e.setFormat(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("CHAT_FORMAT").replace("%game%", UltraHost.getInstance().getGameManager().getGame().getDisplayName().replace("%", "%%")).replace("%player%", e.getPlayer().getDisplayName().replace("%", "%%"))).replace("%message%", "%2$s"));
                    }
                }
            }
        }
    }

    /**
     * Members may break only blocks tagged with "eventBlock" metadata. Any other break is
     * cancelled with NO_BREAK.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onBreakBlock(BlockBreakEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
            if (gamePlayer == null) {
                return;
            }
            if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                if (!e.getBlock().hasMetadata("eventBlock")) {
                    e.setCancelled(true);
                    gamePlayer.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_BREAK")));
                }
            }
        }
    }

    /**
     * The same metadata rule applies to the placed block. Untagged placements are cancelled with
     * NO_BUILD.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlaceBlock(BlockPlaceEvent e) {
        if (UltraHost.getInstance().getGameManager().isGameAvailable()) {
            GamePlayer gamePlayer = UltraHost.getInstance().getGameManager().getPlayer(e.getPlayer());
            if (gamePlayer == null) {
                return;
            }
            if (UltraHost.getInstance().getGameManager().getGame().getGamePlayers().contains(gamePlayer)) {
                if (!e.getBlock().hasMetadata("eventBlock")) {
                    e.setCancelled(true);
                    gamePlayer.getPlayer().sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_BUILD")));
                }
            }
        }
    }

    /**
     * Shows the victory image and gives the rewards before calling stopGame with null and false.
     * If stopGame reaches onEventStop, that handler nulls the selected reward and hoster, which is
     * why rewards are given first.
     */
    @EventHandler
    public void onPlayerWin(HostWinEvent e) {
        UltraHost.getInstance().getPlayerUtils().sendVictoryImage(e.getPlayer().getPlayer(), e.getGame());
        UltraHost.getInstance().getPlayerUtils().giveRewards(e.getGame(), e);
        UltraHost.getInstance().getGameManager().stopGame(null, false);
    }

    /**
     * Flips the player's event-chat membership and tells them the new state, using TOGGLED_CHAT or
     * UNTOGGLED_CHAT.
     */
    public void toggleChat(Player player) {
        if (getPlayersWithEventChat().contains(player)) {
            getPlayersWithEventChat().remove(player);
            player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("UNTOGGLED_CHAT")));
        } else {
            getPlayersWithEventChat().add(player);
            player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("TOGGLED_CHAT")));
        }
    }

    /**
     * Returns the live list itself, so callers' changes affect the chat routing above.
     */
    public ArrayList<Player> getPlayersWithEventChat() {
        return PlayersWithEventChat;
    }

}

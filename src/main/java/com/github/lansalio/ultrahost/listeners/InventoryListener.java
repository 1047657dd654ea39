/*
 * Drives the host menus: a game selector whose entries are rebuilt by refresh, a reward-type menu,
 * and a per-hoster window where reward items are placed before a game starts. Clicks are routed by
 * comparing the open view's title and the clicked item's display name with colour-translated
 * strings from the INVENTORYS config. A game choice is stored per player in gameToStart and read
 * back when the reward type is picked. Each successful start goes through the game manager's
 * newGame and then setCooldown, whose two maps getCooldownOfPlayer compares against the clock to
 * gate the next choice. Closing the selector cancels a stored scheduler task, and closing the
 * items window hands unused reward items back when no game is available.
 */
package com.github.lansalio.ultrahost.listeners;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.utils.CustomItem;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Selection, cooldown and per-hoster window state live in this instance's maps and not in config,
 * so they last only as long as the instance that is registered as the listener.
 */
public class InventoryListener implements Listener {

    /**
     * Epoch milliseconds at which each player's current cooldown began. A start of 0, which is
     * used for bypass holders and is the default when absent, makes the elapsed time so large that
     * the cooldown reads as over.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Cooldown length per player in minutes, since getCooldownOfPlayer converts it with
     * TimeUnit.MINUTES; 0 means no wait.
     */
    private final HashMap<UUID, Long> cooldownsCompare = new HashMap<>();
    /**
     * Game name chosen in the selector, kept between the selector click and the reward-menu click
     * that starts the game.
     */
    private final HashMap<UUID, String> gameToStart = new HashMap<>();
    /**
     * Id of a scheduler task handed in through setHostInventorytaskID; onCloseGameSelector cancels
     * it when the selector closes.
     */
    private int hostInventorytaskID;
    /**
     * Null until getHostInventory first runs. refresh writes into it, and the close handler uses
     * it to tell whether a selector was ever built.
     */
    private Inventory hostInventory;
    /**
     * Template for the reward-items window: 36 slots whose last row is filled in the constructor.
     * getItemsRewards copies it for each hoster.
     */
    private final Inventory itemsRewards = Bukkit.createInventory(null, 36, Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.title")));
    /**
     * Per-hoster reward windows, keyed by the sender's name rather than UUID. Entries are created
     * on first use and no method here removes them, so items left inside persist between openings.
     */
    private final HashMap<String, Inventory> hostersItemsRewards = new HashMap<>();
    /**
     * Reward-type menu shared by all players and built once in the constructor. Its size comes
     * from HOST.rewards.size, which Bukkit requires to be a multiple of 9 for a chest inventory.
     */
    private final Inventory rewardInventory = Bukkit.createInventory(null, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.size"), Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.title")));
    private String mode;

    /**
     * Builds the items template and the reward menu from config once, so later config changes do
     * not reach these two inventories of this instance.
     */
    public InventoryListener() {

        // Slots 27 to 34, eight slots, get the filler item and slot 35 gets the start button, so
        // the template holds exactly nine items. The click and close handlers use that count of
        // nine to tell whether the hoster added anything.
        for(int i = 27; i < 35; i++){
            itemsRewards.setItem(i,new CustomItem(UltraHost.getInstance().getConfigListener().getMaterialByVersion("STAINED"), 1, 0).setName("&c.").create());
        }
        itemsRewards.setItem(35, new CustomItem(Material.DIAMOND, 1, 0).setName("&7> &cStart Game &7<").create());

        // NONE, ITEMS and RANDOM appear only when their enabled flag is set, each at its
        // configured slot. If two types share a slot, the one placed later overwrites the earlier.
        if(ConfigHandler.Configs.INVENTORYS.getConfig().getBoolean("HOST.rewards.types.NONE.enabled")) {
            rewardInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.NONE.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.NONE.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.NONE.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.NONE.displayname"))
                    .addLore(ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.rewards.types.NONE.description"))
                    .create());
        }

        if(ConfigHandler.Configs.INVENTORYS.getConfig().getBoolean("HOST.rewards.types.ITEMS.enabled")) {
            rewardInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.ITEMS.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.ITEMS.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.displayname"))
                    .addLore(ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.rewards.types.ITEMS.description"))
                    .create());
        }

        if(ConfigHandler.Configs.INVENTORYS.getConfig().getBoolean("HOST.rewards.types.RANDOM.enabled")) {
            rewardInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.RANDOM.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.RANDOM.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.RANDOM.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.RANDOM.displayname"))
                    .addLore(ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.rewards.types.RANDOM.description"))
                    .create());
        }

        // DEFAULT has no enabled flag and is always placed, after the other three, so it wins any
        // shared slot.
        rewardInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.DEFAULT.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.DEFAULT.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.rewards.types.DEFAULT.material-data"))
                .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.DEFAULT.displayname"))
                .addLore(ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.rewards.types.DEFAULT.description"))
                .create());
    }

    /**
     * Rebuilds the selector entries for one viewer, so the status and cooldown in each lore line
     * reflect the moment of the call. It writes into the inventory made by the latest
     * getHostInventory call, so that call has to come first. The sender is cast to Player to read
     * its cooldown.
     */
    @SuppressWarnings("deprecation")
    public void refresh(CommandSender player) {
        // Whether a game is shown is read from CONFIG under HOST.Games, while its slot, material,
        // name and lore come from INVENTORYS under HOST.games; the two paths differ only by the
        // capital G. A disabled game leaves its slot as it was.
        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.SUMO.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            // In each lore line, %status% becomes the current game's status, or OFFLINE when none
            // is available, and %cooldown% becomes the remaining wait. getCooldownOfPlayer returns
            // that wait as a negative number, hence Math.abs: for a 5 minute cooldown begun 2
            // minutes ago it returns -180000, which is formatted as 00:03:00.
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.SUMO.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            // The item is rebuilt on every refresh rather than edited, so the lore always starts
            // from the unreplaced config lines.
            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.SUMO.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.SUMO.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.displayname"))
                    .addLore(newLore)
                    .create());

        }

        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.FFA.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.FFA.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.FFA.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.FFA.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.displayname"))
                    .addLore(newLore)
                    .create());
        }

        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.1v1.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.1v1.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.1v1.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.1v1.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.displayname"))
                    .addLore(newLore)
                    .create());
        }

        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.OITC.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.OITC.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.OITC.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.OITC.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.displayname"))
                    .addLore(newLore)
                    .create());
        }

        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.Parkour.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.Parkour.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.Parkour.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.Parkour.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.displayname"))
                    .addLore(newLore)
                    .create());
        }

        if(ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.Games.FallIntoWater.enabled")) {
            final ArrayList<String> newLore = new ArrayList<>();
            ConfigHandler.Configs.INVENTORYS.getConfig().getStringList("HOST.games.FallIntoWater.description").forEach(oldLore ->
                    newLore.add(oldLore.replace("%status%", UltraHost.getInstance().getGameManager().isGameAvailable() ? String.valueOf(UltraHost.getInstance().getGameManager().getGame().getCurrentStatus()) : "OFFLINE")
                            .replace("%cooldown%", String.valueOf(DurationFormatUtils.formatDuration(Math.abs(this.getCooldownOfPlayer((Player) player)), "HH:mm:ss")))));

            hostInventory.setItem(ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.FallIntoWater.slot"), new CustomItem(Material.getMaterial(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FallIntoWater.material")), 1, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.games.FallIntoWater.material-data"))
                    .setName(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FallIntoWater.displayname"))
                    .addLore(newLore)
                    .create());
        }
    }


    /**
     * Routes every inventory click by view title. The selector, the reward-type menu and the items
     * window are three independent if checks, so if two configured titles matched the same view,
     * one click would run more than one block. Only the view title is tested, so clicks in the
     * player's own half of a matching view are handled too when the item's name matches.
     */
    @EventHandler
    public void onGameInventoryClick(InventoryClickEvent event) {
        final InventoryView view = event.getView();
        final Player player = (Player) event.getWhoClicked();

        // Items without meta or a display name are ignored entirely, so clicks on empty slots and
        // plain items are never cancelled, even inside the menus.
        if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() && event.getCurrentItem().getItemMeta().getDisplayName() != null) {
            if (view.getTitle().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.title")))) {
                // Cancelling keeps the clicked entry from being taken out of the selector.
                event.setCancelled(true);


                // An entry is identified by comparing its display name, case-insensitively, with
                // the configured name after colour translation. This branch and the two after it
                // check the cooldown before the permission. OITC, Bridge, Parkour and
                // FallIntoWater check the permission first, which changes the message seen by a
                // player who is both waiting and unpermitted.
                if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.displayname")))) {
                    // getCooldownOfPlayer returns 0 once the wait is over and a negative value
                    // before, so this passes only when the cooldown has fully elapsed.
                    if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                        if (player.hasPermission("ultrahost.game.sumo")) {
                            // Stored before the reward menu opens, because the reward-type handler
                            // starts whatever game is recorded here.
                            setGameToStart(player, "SUMO");

                            // With the rewards menu enabled, the game is not started yet and the
                            // choice waits for a reward type. Otherwise it starts at once with
                            // DEFAULT rewards.
                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                // A new game is refused while the current one is STARTING or
                                // STARTED, or while it carries the listed name. isGameAvailable is
                                // tested in each part, so getGame is read only when a game exists.
                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("Sumo-1v1"))){
                                    // The method returns before newGame and setCooldown, so a
                                    // refused start costs the player no cooldown.
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("Sumo", player, Game.RewardTypes.DEFAULT);
                                // The cooldown key strips the -1v1, -2v2, -Split and -FFA suffixes
                                // from the stored choice, so Sumo-1v1 would read
                                // HOST.Games.Sumo.default_cooldown. The stored choice here is
                                // SUMO, which has no suffix, so HOST.Games.SUMO.default_cooldown
                                // is read. Bukkit's getInt gives 0 for a missing key, which means
                                // no cooldown.
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." +getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","")+".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            // The selector stays open on a permission failure, unlike the cooldown
                            // branch, which closes it first.
                            player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        }
                    } else {
                        // A player who is still waiting is sent out of the selector and told so
                        // with the IN_COOLDOWN message.
                        player.closeInventory();
                        player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.displayname")))) {
                    if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                        if (player.hasPermission("ultrahost.game.ffa")) {
                            // FFA is left unchanged when the suffixes are stripped, since only
                            // -FFA with its dash is removed, so the cooldown comes from
                            // HOST.Games.FFA.default_cooldown.
                            setGameToStart(player, "FFA");

                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("Sumo-1v1"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("FFA", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        }
                    } else {
                        player.closeInventory();
                        player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.displayname")))) {

                    if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                        if (player.hasPermission("ultrahost.game.1v1")) {
                            // The stored 1v1 has no leading dash, so stripping -1v1 leaves it
                            // whole and the cooldown key is HOST.Games.1v1.default_cooldown.
                            setGameToStart(player, "1v1");
                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("Sumo-1v1"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("1v1", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        }
                    } else {
                        player.closeInventory();
                        player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                    }


                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.displayname")))) {
                    // From this branch on, the permission is tested before the cooldown, and a
                    // permission failure leaves the selector open.
                    if (player.hasPermission("ultrahost.game.oitc")) {
                        if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                            setGameToStart(player, "OITC");

                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("OITC"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("OITC", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.closeInventory();
                            player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                        }

                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.Bridge.displayname")))) {
                    if (player.hasPermission("ultrahost.game.bridge")) {
                        if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                            // The stored choice Bridge also names the HOST.Games.Bridge section
                            // from which the cooldown is read.
                            setGameToStart(player, "Bridge");

                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("Bridge"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("Bridge", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.closeInventory();
                            player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                        }
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                    }
                }  else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.displayname")))) {
                    if (player.hasPermission("ultrahost.game.parkour")) {
                        if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                            setGameToStart(player, "Parkour");

                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("Parkour"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("Parkour", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.closeInventory();
                            player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                        }
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                    }
                }  else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.games.FallIntoWater.displayname")))) {
                    if (player.hasPermission("ultrahost.game.fallintowater")) {
                        if (Math.abs(this.getCooldownOfPlayer(player)) <= 0) {
                            setGameToStart(player, "FallIntoWater");

                            if (ConfigHandler.Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu")) {
                                player.openInventory(rewardInventory);
                            } else {

                                if( (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTING) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getCurrentStatus() == Game.Status.STARTED) ||
                                        (UltraHost.getInstance().getGameManager().isGameAvailable() && UltraHost.getInstance().getGameManager().getGame().getName().equalsIgnoreCase("FallIntoWater"))){
                                    player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("EVENT_STARTED")));
                                    player.closeInventory();
                                    return;
                                }
                                UltraHost.getInstance().getGameManager().newGame("FallIntoWater", player, Game.RewardTypes.DEFAULT);
                                this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                                player.closeInventory();
                            }
                        } else {
                            player.closeInventory();
                            player.sendMessage(Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("IN_COOLDOWN")));
                        }
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                    }
                }
            }
            // Reward-type menu. Each choice starts the game remembered in gameToStart with the
            // matching reward type, except ITEMS, which opens the hoster's item window instead.
            // Every permission failure here also closes the menu.
            if (view.getTitle().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.title")))) {
                event.setCancelled(true);

                if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.NONE.displayname")))) {
                    if (player.hasPermission("ultrahost.reward.none")) {
                        // The game name comes from the earlier selector click. The cooldown is
                        // recorded only after newGame has been called, using the same stripped key
                        // as the direct path.
                        UltraHost.getInstance().getGameManager().newGame(getGameToStart(player), player, Game.RewardTypes.NONE);
                        this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                        player.closeInventory();
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        player.closeInventory();
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.displayname")))) {
                    if (player.hasPermission("ultrahost.reward.items")) {
                        // Opens the hoster's own copy of the items template. The game starts
                        // later, from that window's start button.
                        player.openInventory(getItemsRewards(player));
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        player.closeInventory();
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.RANDOM.displayname")))) {
                    if (player.hasPermission("ultrahost.reward.random")) {
                        // Same sequence as NONE, with RANDOM as the reward type.
                        UltraHost.getInstance().getGameManager().newGame(getGameToStart(player), player, Game.RewardTypes.RANDOM);
                        this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                        player.closeInventory();
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        player.closeInventory();
                    }
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.DEFAULT.displayname")))) {
                    if (player.hasPermission("ultrahost.reward.default")) {
                        // This reaches the same reward type that the selector uses when the
                        // rewards menu is turned off.
                        UltraHost.getInstance().getGameManager().newGame(getGameToStart(player), player, Game.RewardTypes.DEFAULT);
                        this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                        player.closeInventory();
                    } else {
                        player.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
                        player.closeInventory();
                    }
                }
            }

            // In the items window, only clicks on the start button and on fillers are cancelled,
            // so the hoster can move their own items into the free slots 0 to 26.
            if (view.getTitle().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.title")))) {
                if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cStart Game &7<"))) {
                    event.setCancelled(true);
                    // Nine non-air items means only the eight fillers and the button are present,
                    // so with no reward added the window closes and no game starts. Adding two
                    // stacks makes the count 11 and lets the start go ahead.
                    if (Arrays.stream(this.getItemsRewards(player).getContents()).filter(itemStack -> itemStack != null && itemStack.getType() != Material.AIR).count() <= 9) {
                        player.closeInventory();
                        return;
                    }
                    // The window is left open here. When it later closes, onCloseItemsRewards
                    // hands items back only if no game is available at that moment.
                    UltraHost.getInstance().getGameManager().newGame(getGameToStart(player), player, Game.RewardTypes.ITEMS);
                    this.setCooldown(player, ConfigHandler.Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToStart(player).replace("-1v1","").replace("-2v2","").replace("-Split","").replace("-FFA","") + ".default_cooldown"));
                } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Cancels the task stored in hostInventorytaskID when the selector closes. Nothing happens
     * before getHostInventory has ever run, since hostInventory is still null then.
     */
    @EventHandler
    public void onCloseGameSelector(InventoryCloseEvent event) {
        if (hostInventory != null) {
            if (event.getView().getTitle().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.title")))) {
                Bukkit.getScheduler().cancelTask(this.getHostInventorytaskID());
            }
        }
    }

    /**
     * When a window with the items title closes while no game is available and it holds more than
     * the template's nine items, each item that is neither the start button nor a filler goes back
     * to the closer's own inventory and leaves the window. If a game is available, or only the
     * template items remain, the window keeps its contents.
     */
    @EventHandler
    public void onCloseItemsRewards(InventoryCloseEvent event) {
        if (event.getView().getTitle().equalsIgnoreCase(Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.rewards.types.ITEMS.title")))) {
            if (!UltraHost.getInstance().getGameManager().isGameAvailable() && Arrays.stream(this.getItemsRewards(event.getPlayer()).getContents()).filter(itemStack1 -> itemStack1 != null && itemStack1.getType() != Material.AIR).count() > 9) {
                for (ItemStack itemStack : getItemsRewards(event.getPlayer()).getContents()) {
                    if (itemStack != null && itemStack.getType() != Material.AIR) {
                        // An item counts as a template item only if its display name matches the
                        // start button or the filler. Items without meta or without a name are
                        // always handed back.
                        if (!itemStack.hasItemMeta() || !itemStack.getItemMeta().hasDisplayName() || !itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cStart Game &7<"))) {
                            if (!itemStack.hasItemMeta() || !itemStack.getItemMeta().hasDisplayName() || !itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
                                // The item is added to the player first and then removed from the
                                // per-hoster window, which is looked up again by the closer's
                                // name.
                                event.getPlayer().getInventory().addItem(itemStack);
                                getItemsRewards(event.getPlayer()).removeItem(itemStack);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new, empty selector on every call and replaces the field, so refresh has to follow
     * to fill it. HOST.size must be a multiple of 9 for Bukkit to create it.
     */
    public Inventory getHostInventory() {
        hostInventory = Bukkit.createInventory(null, ConfigHandler.Configs.INVENTORYS.getConfig().getInt("HOST.size"), Utils.translate(ConfigHandler.Configs.INVENTORYS.getConfig().getString("HOST.title")));
        return hostInventory;
    }

    /**
     * Returns 0 when the wait is over; otherwise it returns the remaining time as a negative
     * number of milliseconds, in whole seconds. Elapsed time is now minus the start from
     * cooldowns, compared in seconds with the length from cooldownsCompare in minutes. A player
     * with no entries has start 0 and length 0, so the result is 0.
     */
    public Long getCooldownOfPlayer(Player player) {
        final long timeLeft = (System.currentTimeMillis() - this.getCooldowns(player));
        // Elapsed time is truncated to whole seconds before comparing. At 299.9 s into a 5 minute
        // cooldown it reads 299, which is below 300, so the result is (299 - 300) * 1000 = -1000
        // and the wait lasts until a full 300 seconds.
        if (TimeUnit.MILLISECONDS.toSeconds(timeLeft) >= TimeUnit.MINUTES.toSeconds(this.cooldownsCompare.getOrDefault(player.getUniqueId(), 0L))) {
            return 0L;
        }
        return (TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(this.cooldownsCompare.getOrDefault(player.getUniqueId(), 0L))));
    }

    /**
     * Starts a cooldown now, of defaultCooldown minutes or of 0 for holders of
     * ultrahost.cooldown.bypass, and then lets HOST.CUSTOM_COOLDOWNS override it.
     */
    public void setCooldown(Player player, long defaultCooldown) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        cooldownsCompare.put(player.getUniqueId(), player.hasPermission("ultrahost.cooldown.bypass") ? 0L : defaultCooldown);
        // Each listed entry is a permission whose last dot-separated part is the length in
        // minutes; for example, ultrahost.cooldown.30 gives 30. Entries are tried in list order
        // and the last one the player holds wins. A last part that is not a whole number makes
        // Long.valueOf throw NumberFormatException. With an empty list, the values set above stay.
        ConfigHandler.Configs.CONFIG.getConfig().getStringList("HOST.CUSTOM_COOLDOWNS").forEach(cooldownsPermission -> {
            // For bypass holders, every entry sets both start and length to 0, which
            // getCooldownOfPlayer reads as no cooldown.
            if(player.hasPermission("ultrahost.cooldown.bypass")){
                cooldowns.put(player.getUniqueId(), 0L);
                cooldownsCompare.put(player.getUniqueId(), 0L);
            }else if (player.hasPermission(cooldownsPermission)) {
                // The split pattern is an escaped dot, because split takes a regular expression
                // and a bare dot would match every character.
                String time = cooldownsPermission.split("\\.")[cooldownsPermission.split("\\.").length-1];
                cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                cooldownsCompare.put(player.getUniqueId(), Long.valueOf(time));
            }
        });
    }

    /**
     * Start time of the player's cooldown, or 0 when none was recorded.
     */
    public Long getCooldowns(Player player) {
        return cooldowns.getOrDefault(player.getUniqueId(), 0L);
    }

    /**
     * Returns the map itself, so a caller's changes affect the cooldown checks made here.
     */
    public HashMap<UUID, Long> getCooldowns() {
        return cooldowns;
    }

    public HashMap<UUID, Long> getCooldownsCompare() {
        return cooldownsCompare;
    }

    /**
     * Null if the player has not picked a game in the selector during this instance's life.
     */
    public String getGameToStart(Player player) {
        return gameToStart.get(player.getUniqueId());
    }

    public void setGameToStart(Player player, String gameToStart) {
        this.gameToStart.put(player.getUniqueId(), gameToStart);
    }

    public int getHostInventorytaskID() {
        return hostInventorytaskID;
    }

    /**
     * Whoever schedules the selector's task records its id here, so that closing the selector can
     * cancel it.
     */
    public void setHostInventorytaskID(int hostInventorytaskID) {
        this.hostInventorytaskID = hostInventorytaskID;
    }

    /**
     * Lazily creates the hoster's window, with the template's size and title, and fills it with
     * the template's contents, so each window starts with the filler row and the start button.
     * Windows are keyed by name, so two senders with the same name would share one.
     */
    public Inventory getItemsRewards(CommandSender hoster) {
        // Each hoster puts their rewards in a window of their own, a copy of itemsRewards
        if (!hostersItemsRewards.containsKey(hoster.getName())) {
            hostersItemsRewards.put(hoster.getName(), Bukkit.createInventory(null, itemsRewards.getSize(), itemsRewards.getTitle()));
            hostersItemsRewards.get(hoster.getName()).setContents(itemsRewards.getContents());
        }
        return hostersItemsRewards.get(hoster.getName());
    }


    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}

/*
 * Runs a set of chest menus in which a player edits host game settings, reward items and general
 * switches, writing each change straight into the plugin's config files. The entry menu lists
 * every enabled game. Picking one stores its name in gameToEdit and opens a hub whose three
 * buttons lead to per-game numbers, reward editors and general toggles. onConfigSelect handles
 * clicks by matching the view title, while onCloseGameConfig saves a swapped-in game icon and
 * sends the player back to the hub one tick later. Every menu is a single Inventory built once per
 * listener and gameToEdit is one field, so all viewers share the same menus and the last chosen
 * game.
 */
package com.github.lansalio.ultrahost.listeners;

import com.github.lansalio.ultrahost.ConfigHandler.Configs;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.utils.CustomItem;
import com.github.lansalio.ultrahost.utils.CustomRewards;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Creating this listener reads Configs.CONFIG and Configs.INVENTORYS, so the entry menu and
 * general labels show what those held at that moment. Changes made later outside these menus do
 * not redraw them.
 */
public class ConfigListener implements Listener {

  /**
   * Game name used as a path segment, e.g. "SUMO" in HOST.Games.SUMO.min_players (main config) or
   * HOST.games.SUMO.material (inventories config). It is null until a game icon has been clicked.
   */
  private String gameToEdit;
  /**
   * Entry menu of game icons. Its size comes from HOST.size in the inventories config, and Bukkit
   * chest inventories need a multiple of 9 there, e.g. 27 for three rows.
   */
  private final Inventory hostConfigureInventory =
      Bukkit.createInventory(
          null,
          Configs.INVENTORYS.getConfig().getInt("HOST.size"),
          Utils.translate("&6Select to configure"));
  /**
   * Hub reached after picking a game, with buttons at 11, 13 and 15. It is reopened one tick after
   * the game settings, general settings or either reward editor is closed.
   */
  private final Inventory mainInventory =
      Bukkit.createInventory(null, 27, Utils.translate("&9Select settings type"));
  /**
   * Per-game menu, cleared and refilled each time it is opened from the hub, so its labels always
   * show the selected game's current values.
   */
  private final Inventory settingsInventory =
      Bukkit.createInventory(null, 27, Utils.translate("&bGame Settings"));
  /**
   * General toggles with labels at 10, 12, 14, 16, 28, 30, 32 and 34. The constructor draws them
   * and each click replaces the label it changed.
   */
  private final Inventory generalInventory =
      Bukkit.createInventory(null, 45, Utils.translate("&6General settings"));
  /**
   * Two buttons at 11 and 15. Clicks here are told apart by slot number, not by display name.
   */
  private final Inventory rewardsInventory =
      Bukkit.createInventory(null, 27, Utils.translate("&cRewards settings"));
  /**
   * Editor for the fixed reward list. Slots 0–26 hold reward items the player moves freely, 27–34
   * are filler panes named "&c." and 35 is the save button.
   */
  private final Inventory saveRewards =
      Bukkit.createInventory(null, 36, Utils.translate("&bSet rewards"));
  /**
   * Editor for the random reward pool. Slots 0–26 hold items, 27–33 are filler, 34 is the amount
   * counter and 35 is the save button.
   */
  private final Inventory saveRandomRewards =
      Bukkit.createInventory(null, 36, Utils.translate("&bSet random rewards"));

  /**
   * Alias-to-material-name table, refilled with the same keys on every getMaterialByVersion call.
   */
  private final Hashtable<String, String> materialByString = new Hashtable<>();
  /**
   * Alias-to-sound-name table, refilled with the same keys on every getSoundByVersion call.
   */
  private final Hashtable<String, String> soundByString = new Hashtable<>();

  /**
   * Runs for every inventory close, but acts only on four titled menus. Menus are recognised by
   * comparing the closed view's title with the translated title, ignoring case, so these strings
   * must match the ones passed to createInventory. For the game settings menu it also stores the
   * item left in slot 10 as that game's icon.
   */
  @EventHandler
  public void onCloseGameConfig(InventoryCloseEvent event) {
    if (event.getView().getTitle().equalsIgnoreCase(Utils.translate("&bGame Settings"))) {
      // The reopen is delayed one tick so it runs after this close has been handled. It is
      // scheduled before the icon checks, so the player returns to the hub even when those checks
      // return early.
      Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> event.getPlayer().openInventory(mainInventory), 1L);

      // An empty icon slot keeps the icon there was
      if (event.getView().getItem(10) == null || event.getView().getItem(10).getType() == Material.AIR) {
        return;
      }

      // Only the material name is compared with the stored one. Leaving an item of the already
      // stored material writes nothing.
      if (event
          .getView()
          .getItem(10)
          .getType()
          .name()
          .equalsIgnoreCase(
              Configs.INVENTORYS
                  .getConfig()
                  .getString("HOST.games." + getGameToEdit() + ".material"))) {
        return;
      }

      // Material name and data byte go to the same HOST.games.<game> keys that the constructor and
      // the Game settings branch read back, e.g. HOST.games.FFA.material and
      // HOST.games.FFA.material-data.
      Configs.INVENTORYS
          .getConfig()
          .set(
              "HOST.games." + getGameToEdit() + ".material",
              event.getView().getItem(10).getType().name());
      Configs.INVENTORYS
          .getConfig()
          .set(
              "HOST.games." + getGameToEdit() + ".material-data",
              event.getView().getItem(10).getData().getData());
      // Written to disk here. The entry menu's icon was drawn in the constructor and is not
      // redrawn by this save.
      Configs.INVENTORYS.saveConfig();

    } else if (event.getView().getTitle().equalsIgnoreCase(Utils.translate("&6General settings"))) {
      Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> event.getPlayer().openInventory(mainInventory), 1L);
    } else if (event.getView().getTitle().equalsIgnoreCase(Utils.translate("&bSet rewards"))) {
      Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> event.getPlayer().openInventory(mainInventory), 1L);
    } else if (event.getView().getTitle().equalsIgnoreCase(Utils.translate("&bSet random rewards"))) {
      Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> event.getPlayer().openInventory(mainInventory), 1L);
    }
  }

  /**
   * Fills the fixed parts of the menus once. A game's icon is placed only when
   * HOST.Games.<game>.enabled is true in the main config. Slot, material, data value and display
   * name come from HOST.games.<game> in the inventories config. The display name set here is what
   * onConfigSelect matches to find the clicked game, so adding a game needs a block here and a
   * matching branch there.
   */
  public ConfigListener() {

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.SUMO.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.SUMO.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.material")),
                  1,
                  Configs.INVENTORYS.getConfig().getInt("HOST.games.SUMO.material-data"))
              .setName(Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.FFA.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.FFA.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.material")),
                  1,
                  Configs.INVENTORYS.getConfig().getInt("HOST.games.FFA.material-data"))
              .setName(Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.1v1.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.1v1.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.material")),
                  1,
                  Configs.INVENTORYS.getConfig().getInt("HOST.games.1v1.material-data"))
              .setName(Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.OITC.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.OITC.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.material")),
                  1,
                  Configs.INVENTORYS.getConfig().getInt("HOST.games.OITC.material-data"))
              .setName(Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.Parkour.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.Parkour.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.material")),
                  1,
                  Configs.INVENTORYS.getConfig().getInt("HOST.games.Parkour.material-data"))
              .setName(Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    if (Configs.CONFIG.getConfig().getBoolean("HOST.Games.FallIntoWater.enabled")) {
      hostConfigureInventory.setItem(
          Configs.INVENTORYS.getConfig().getInt("HOST.games.FallIntoWater.slot"),
          new CustomItem(
                  Material.getMaterial(
                      Configs.INVENTORYS.getConfig().getString("HOST.games.FallIntoWater.material")),
                  1,
                  Configs.INVENTORYS
                      .getConfig()
                      .getInt("HOST.games.FallIntoWater.material-data"))
              .setName(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.FallIntoWater.displayname"))
              .addLore("&7Right click", "&7to configure")
              .create());
    }

    // Only the display names of these hub buttons matter, because the hub branch of onConfigSelect
    // compares names, ignoring case.
    mainInventory.setItem(
        11,
        new CustomItem(Material.CHEST, 1, 0).setName("&bGame Settings").create());

    mainInventory.setItem(
        13,
        new CustomItem(Material.CHEST, 1, 0).setName("&cRewards settings").create());

    mainInventory.setItem(
        15,
        new CustomItem(Material.CHEST, 1, 0).setName("&6General settings").create());

    // Rewards
    rewardsInventory.setItem(
        11,
        new CustomItem(Material.CHEST, 1, 0)
            .setName("&bDefault Rewards")
            .create());

    // Slots 11 and 15 must match the getSlot checks in the Rewards settings branch of
    // onConfigSelect.
    rewardsInventory.setItem(
        15,
        new CustomItem(Material.CHEST, 1, 0)
            .setName("&bRandom Rewards")
            .create());


    // General labels show the stored value as text, e.g. "GLOBAL" or "true". Their slots must
    // match the slot checks in the General settings branch.
    generalInventory.setItem(
        10,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Broadcast Type&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type"))
            .create());

    generalInventory.setItem(
        12,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Show Host Image&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.show_host_image"))
            .create());

    generalInventory.setItem(
        14,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Show Victory Image&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.show_victory_image"))
            .create());

    generalInventory.setItem(
        16,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Rewards Menu&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.rewards_menu"))
            .create());

    generalInventory.setItem(
        28,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Join with Items&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.join_with_items"))
            .create());

    generalInventory.setItem(
        30,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Host Chat&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.host_chat"))
            .create());

    generalInventory.setItem(
        32,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Join with Chat&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.join_with_chat"))
            .create());

    generalInventory.setItem(
        34,
        new CustomItem(Material.PAPER, 1, 0)
            .setName(
                "&6Title Message&7: &e"
                    + Configs.CONFIG.getConfig().getString("HOST.General.title_message"))
            .create());
  }

  /**
   * One handler for every menu here. Each block tests the view title captured at the start. So
   * after the entry-menu block opens the hub, the later blocks still see the old title and do not
   * fire on the same click. Cancelling stops menu items from being taken; the icon slot and the
   * reward editors leave chosen clicks uncancelled so items can be placed.
   */
  @EventHandler
  public void onConfigSelect(InventoryClickEvent event) {
    InventoryView view = event.getView();
    Player player = (Player) event.getWhoClicked();

    // This return comes before any cancelling. Clicks on empty slots, or on items whose meta gives
    // no display name, pass through untouched in every menu, which is how new reward items can be
    // dropped into empty editor slots.
    if (event.getCurrentItem() == null
        || !event.getCurrentItem().hasItemMeta()
        || event.getCurrentItem().getItemMeta().getDisplayName() == null) {
      return;
    }

    // The clicked icon's name is compared with each game's configured display name after colour
    // translation, in the order written. If no name matches, gameToEdit keeps its previous value
    // and the hub still opens.
    if (event.getView().getTitle().equalsIgnoreCase(Utils.translate("&6Select to configure"))) {
      event.setCancelled(true);

      if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.SUMO.displayname")))) {
        setGameToEdit("SUMO");
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.FFA.displayname")))) {
        setGameToEdit("FFA");
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.1v1.displayname")))) {
        setGameToEdit("1v1");
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.Parkour.displayname")))) {
        setGameToEdit("Parkour");
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS
                      .getConfig()
                      .getString("HOST.games.FallIntoWater.displayname")))) {
        setGameToEdit("FallIntoWater");
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(
              Utils.translate(
                  Configs.INVENTORYS.getConfig().getString("HOST.games.OITC.displayname")))) {
        setGameToEdit("OITC");
      }

      // Close and open replace the entry menu with the hub. Neither title is handled by
      // onCloseGameConfig, so no automatic reopen follows.
      player.closeInventory();
      player.openInventory(mainInventory);
    }

    if (view.getTitle().equalsIgnoreCase(Utils.translate("&9Select settings type"))) {
      event.setCancelled(true);

      // Compared ignoring case, so "&bGame settings" matches the hub button named "&bGame
      // Settings".
      if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(Utils.translate("&bGame settings"))) {
        // Closing the hub here triggers onCloseGameConfig, which ignores the hub title.
        player.closeInventory();
        // Clearing first removes items only some games use, e.g. OITC's slots 24–26 when the next
        // game edited is SUMO.
        settingsInventory.clear();

        // Panes at 1, 9, 11 and 19 sit above, left of, right of and below slot 10 in the nine-wide
        // grid, because slot 10 is row 1, column 1. They frame the editable icon slot and are
        // built with data value 14.
        settingsInventory.setItem(
            1, new CustomItem(getMaterialByVersion("STAINED"), 1, 14).setName("&cIcon").create());
        settingsInventory.setItem(
            9, new CustomItem(getMaterialByVersion("STAINED"), 1, 14).setName("&cIcon").create());
        settingsInventory.setItem(
            11,
            new CustomItem(getMaterialByVersion("STAINED"), 1, 14).setName("&cIcon").create());
        settingsInventory.setItem(
            19, new CustomItem(getMaterialByVersion("STAINED"), 1, 14).setName("&cIcon").create());

        // Current icon loaded from the inventories config. The player swaps it, and
        // onCloseGameConfig saves whatever is in this slot on close.
        settingsInventory.setItem(
            10,
            new CustomItem(
                    Material.getMaterial(
                        Configs.INVENTORYS
                            .getConfig()
                            .getString("HOST.games." + getGameToEdit() + ".material")),
                    1,
                    Configs.INVENTORYS
                        .getConfig()
                        .getInt("HOST.games." + getGameToEdit() + ".material-data"))
                .setName("&cReplace for your icon")
                .create());

        // Labels read the main config's HOST.Games.<game> values as text. Slots 13, 14, 15, 16 and
        // 22 correspond to the switch cases in the Game Settings click branch.
        settingsInventory.setItem(
            13,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Min Players&7: &e"
                        + Configs.CONFIG
                            .getConfig()
                            .getString("HOST.Games." + getGameToEdit() + ".min_players"))
                .create());

        settingsInventory.setItem(
            14,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Max Players&7: &e"
                        + Configs.CONFIG
                            .getConfig()
                            .getString("HOST.Games." + getGameToEdit() + ".max_players"))
                .create());

        settingsInventory.setItem(
            15,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Start Time&7: &e"
                        + Configs.CONFIG
                            .getConfig()
                            .getString("HOST.Games." + getGameToEdit() + ".start_time"))
                .create());

        settingsInventory.setItem(
            16,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Default Cooldown&7: &e"
                        + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".default_cooldown"))
                .create());

        settingsInventory.setItem(
            22,
            new CustomItem(Material.PAPER, 1, 0)
                .setName("&6PvP Time&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".pvp_time"))
                .create());

        // SUMO
        if (getGameToEdit().equalsIgnoreCase("SUMO")) {
          // Slot 23 means something different per game: team_creation for SUMO here,
          // announce_points for OITC below.
          settingsInventory.setItem(
              23,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName("&6Team Creation time&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".team_creation"))
                  .create());
        }

        // OITC
        if (getGameToEdit().equalsIgnoreCase("OITC")) {
          // OITC also gets slots 24–26 for its point values, stored under points.bow, points.sword
          // and points.win.
          settingsInventory.setItem(
              23,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName("&6Points Announce time&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".announce_points"))
                  .create());

          settingsInventory.setItem(
              24,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName("&6Point per bow&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.bow"))
                  .create());

          settingsInventory.setItem(
              25,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName("&6Point per kill&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.sword"))
                  .create());

          settingsInventory.setItem(
              26,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName("&6Points to win&7: &e" + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.win"))
                  .create());
        }

        // The player was already closed out of the hub above, so this simply shows the freshly
        // built menu.
        player.openInventory(settingsInventory);
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(Utils.translate("&6General settings"))) {
        player.closeInventory();
        player.openInventory(generalInventory);
      } else if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(Utils.translate("&cRewards settings"))) {
        player.closeInventory();
        player.openInventory(rewardsInventory);
      }
    }

    // Reward menu buttons are recognised by raw slot, 11 for the fixed list and 15 for the random
    // pool.
    if (view.getTitle().equalsIgnoreCase(Utils.translate("&cRewards settings"))) {
      event.setCancelled(true);

      if (event.getSlot() == 11) {
        // The editor is rebuilt from the config on each open, so it shows saved rewards rather
        // than items left from an unsaved session.
        saveRewards.clear();

        // i runs from 27 to 34, placing 8 filler panes across the bottom row up to the save slot
        // 35.
        for (int i = 27; i < 35; ++i) {
          saveRewards.setItem(
              i, new CustomItem(getMaterialByVersion("STAINED"), 1, 0).setName("&c.").create());
        }

        saveRewards.setItem(
            35,
            new CustomItem(Material.DIAMOND, 1, 0)
                .setName("&7> &cSave &7<")
                .create());

        // Stored entries are added with addItem, which uses the first free slots 0–26 (27–35 are
        // already filled) and can merge similar stacks. For example, stored keys 0 and 5 come back
        // in slots 0 and 1.
        if (Configs.REWARDS.getConfig().getConfigurationSection("HOST.Games." + getGameToEdit() + ".rewards.items") != null) {
          Configs.REWARDS
              .getConfig()
              .getConfigurationSection("HOST.Games." + getGameToEdit() + ".rewards.items")
              .getKeys(false)
              .forEach(
                  id -> {
                    String path1 = "HOST.Games." + getGameToEdit() + ".rewards.items." + id;
                    // CustomRewards builds the item from the entry at path1, which has the same
                    // layout the Save branch writes.
                    CustomRewards reward = new CustomRewards(path1);
                    saveRewards.addItem(reward.getItemStack());
                  });
        }
        player.openInventory(saveRewards);
      } else if (event.getSlot() == 15) {
        // Only 7 filler panes, 27 to 33, because slot 34 holds the amount counter.
        saveRandomRewards.clear();
        for (int i = 27; i < 34; ++i) {
          saveRandomRewards.setItem(
              i, new CustomItem(getMaterialByVersion("STAINED"), 1, 0).setName("&c.").create());
        }

        // The label puts the current amount between a fixed prefix and " &7<", e.g. "...: &a3
        // &7<". Later checks find it by the "&7> &eAmount of" prefix because the number changes.
        saveRandomRewards.setItem(
            34,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&7> &eAmount of Rewards&7: &a"
                        + Configs.REWARDS
                            .getConfig()
                            .getInt("HOST.Games." + getGameToEdit() + ".random_rewards.amount")
                        + " &7<")
                .create());

        saveRandomRewards.setItem(
            35,
            new CustomItem(Material.DIAMOND, 1, 0).setName("&7> &cSave &7<").create());

        if (Configs.REWARDS.getConfig().getConfigurationSection("HOST.Games." + getGameToEdit() + ".random_rewards.items") != null) {
          Configs.REWARDS
              .getConfig()
              .getConfigurationSection("HOST.Games." + getGameToEdit() + ".random_rewards.items")
              .getKeys(false)
              .forEach(
                  id -> {
                    String path1 =
                        "HOST.Games." + getGameToEdit() + ".random_rewards.items." + id;
                    CustomRewards reward = new CustomRewards(path1);
                    saveRandomRewards.addItem(reward.getItemStack());
                  });
        }
        player.openInventory(saveRandomRewards);
      }
    }

    // Each general slot flips its stored value, saves the main config and redraws the label from
    // the new value.
    if (view.getTitle().equalsIgnoreCase(Utils.translate("&6General settings"))) {
      event.setCancelled(true);

      // Any stored value other than GLOBAL (case ignored), e.g. "game", becomes GLOBAL; GLOBAL
      // becomes GAME.
      if (event.getSlot() == 10) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.broadcast_type",
                Configs.CONFIG
                        .getConfig()
                        .getString("HOST.General.broadcast_type")
                        .equalsIgnoreCase("GLOBAL")
                    ? "GAME"
                    : "GLOBAL");
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            10,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Broadcast Type&7: &e"
                        + Configs.CONFIG.getConfig().getString("HOST.General.broadcast_type"))
                .create());
      } else if (event.getSlot() == 12) {
        // getBoolean gives false for an unset key, so the first click on an option missing from
        // the config writes true.
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.show_host_image",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.show_host_image"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            12,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Show Host Image&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.show_host_image"))
                .create());
      } else if (event.getSlot() == 14) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.show_victory_image",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.show_victory_image"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            14,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Show Victory Image&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.show_victory_image"))
                .create());
      } else if (event.getSlot() == 16) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.rewards_menu",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            16,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Rewards Menu&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.rewards_menu"))
                .create());
      } else if (event.getSlot() == 28) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.join_with_items",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.join_with_items"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            28,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Join with Items&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.join_with_items"))
                .create());
      } else if (event.getSlot() == 30) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.host_chat",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.host_chat"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            30,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Host Chat&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.host_chat"))
                .create());
      } else if (event.getSlot() == 32) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.join_with_chat",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.join_with_chat"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            32,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Join with Chat&7: &e"
                        + Configs.CONFIG.getConfig().getBoolean("HOST.General.join_with_chat"))
                .create());
      } else if (event.getSlot() == 34) {
        Configs.CONFIG
            .getConfig()
            .set(
                "HOST.General.title_message",
                !Configs.CONFIG.getConfig().getBoolean("HOST.General.title_message"));
        Configs.CONFIG.saveConfig();

        generalInventory.setItem(
            34,
            new CustomItem(Material.PAPER, 1, 0)
                .setName(
                    "&6Title Message&7: &e"
                        + Configs.CONFIG.getConfig().getString("HOST.General.title_message"))
                .create());
      }
    }

    // Everything in this menu is cancelled except slot 10. Each counter reads its value, steps it
    // by click type, floors it at 0, saves it and redraws its label.
    if (view.getTitle().equalsIgnoreCase(Utils.translate("&bGame Settings"))) {
      event.setCancelled(true);

      // Slots not listed stay cancelled. Slots 23–26 are handled after the switch because their
      // meaning depends on the game.
      switch (event.getSlot()) {
        case 10:
          // The icon slot stays editable so the player can swap in a new icon
          event.setCancelled(false);
          break;
        case 13:
          // Left adds 1, right subtracts 1. Other clicks, such as shift-clicks, leave the number
          // unchanged but still save and redraw it. Example: 0 with a right click gives -1, which
          // is raised back to 0.
          int minPlayers2 =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".min_players");
          if (event.getClick() == ClickType.LEFT) {
            ++minPlayers2;
          } else if (event.getClick() == ClickType.RIGHT) {
            --minPlayers2;
          }
          if (minPlayers2 < 0) {
            minPlayers2 = 0;
          }
          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".min_players", minPlayers2);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              13,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Min Players&7: &e"
                          + Configs.CONFIG
                              .getConfig()
                              .getString("HOST.Games." + getGameToEdit() + ".min_players"))
                  .create());
          break;

        case 14:
          // Same steps as min players and also floored at 0. The two values are not compared with
          // each other here.
          int maxPlayers =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".max_players");
          if (event.getClick() == ClickType.LEFT) {
            ++maxPlayers;
          } else if (event.getClick() == ClickType.RIGHT) {
            --maxPlayers;
          }
          if (maxPlayers < 0) {
            maxPlayers = 0;
          }
          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".max_players", maxPlayers);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              14,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Max Players&7: &e"
                          + Configs.CONFIG
                              .getConfig()
                              .getString("HOST.Games." + getGameToEdit() + ".max_players"))
                  .create());
          break;

        case 15:
          // Middle click jumps by 10, e.g. 30 becomes 40; left and right step by 1.
          int startTime =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".start_time");

          if (event.getClick() == ClickType.LEFT) {
            ++startTime;
          } else if (event.getClick() == ClickType.RIGHT) {
            --startTime;
          } else if (event.getClick() == ClickType.MIDDLE) {
            startTime += 10;
          }

          if (startTime < 0) {
            startTime = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".start_time", startTime);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              15,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Start Time&7: &e"
                          + Configs.CONFIG
                              .getConfig()
                              .getString("HOST.Games." + getGameToEdit() + ".start_time"))
                  .create());
          break;

        case 16:
          // Steps by 10 in both directions, with no middle-click case. Example: 5 with a right
          // click gives -5, which becomes 0.
          int defaultCooldown =
              Configs.CONFIG
                  .getConfig()
                  .getInt("HOST.Games." + getGameToEdit() + ".default_cooldown");

          if (event.getClick() == ClickType.LEFT) {
            defaultCooldown += 10;
          } else if (event.getClick() == ClickType.RIGHT) {
            defaultCooldown -= 10;
          }

          if (defaultCooldown < 0) {
            defaultCooldown = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".default_cooldown", defaultCooldown);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              16,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Default Cooldown&7: &e"
                          + Configs.CONFIG
                              .getConfig()
                              .getString("HOST.Games." + getGameToEdit() + ".default_cooldown"))
                  .create());
          break;

        case 22:
          // Same stepping as start time: 1 per left or right click, 10 per middle click.
          int pvpTime =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".pvp_time");

          if (event.getClick() == ClickType.LEFT) {
            ++pvpTime;
          } else if (event.getClick() == ClickType.RIGHT) {
            --pvpTime;
          } else if (event.getClick() == ClickType.MIDDLE) {
            pvpTime += 10;
          }

          if (pvpTime < 0) {
            pvpTime = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".pvp_time", pvpTime);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              22,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6PvP Time&7: &e"
                          + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".pvp_time"))
                  .create());
          break;
      }

      // SUMO
      if (getGameToEdit().equalsIgnoreCase("SUMO")) {
        // For SUMO, slot 23 is the team_creation counter, stepped like start time.
        if (event.getSlot() == 23) {
          int creationTime =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".team_creation");

          if (event.getClick() == ClickType.LEFT) {
            ++creationTime;
          } else if (event.getClick() == ClickType.RIGHT) {
            --creationTime;
          } else if (event.getClick() == ClickType.MIDDLE) {
            creationTime += 10;
          }

          if (creationTime < 0) {
            creationTime = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".team_creation", creationTime);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              23,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Team Creation time&7: &e"
                          + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".team_creation"))
                  .create());
        }
      } else if (getGameToEdit().equalsIgnoreCase("OITC")) {
        // For OITC, slot 23 is announce_points instead, with the same stepping.
        if (event.getSlot() == 23) {
          int announceTime =
              Configs.CONFIG
                  .getConfig()
                  .getInt("HOST.Games." + getGameToEdit() + ".announce_points");

          if (event.getClick() == ClickType.LEFT) {
            ++announceTime;
          } else if (event.getClick() == ClickType.RIGHT) {
            --announceTime;
          } else if (event.getClick() == ClickType.MIDDLE) {
            announceTime += 10;
          }

          if (announceTime < 0) {
            announceTime = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".announce_points", announceTime);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              23,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Points Announce time&7: &e"
                          + Configs.CONFIG
                              .getConfig()
                              .getString("HOST.Games." + getGameToEdit() + ".announce_points"))
                  .create());
        } else if (event.getSlot() == 24) {
          // Stored under points.bow and labelled "Point per bow".
          int bowPoints =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".points.bow");

          if (event.getClick() == ClickType.LEFT) {
            ++bowPoints;
          } else if (event.getClick() == ClickType.RIGHT) {
            --bowPoints;
          } else if (event.getClick() == ClickType.MIDDLE) {
            bowPoints += 10;
          }

          if (bowPoints < 0) {
            bowPoints = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".points.bow", bowPoints);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              24,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Point per bow&7: &e"
                          + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.bow"))
                  .create());
        } else if (event.getSlot() == 25) {
          // Stored under points.sword and labelled "Point per kill".
          int killPoints =
              Configs.CONFIG
                  .getConfig()
                  .getInt("HOST.Games." + getGameToEdit() + ".points.sword");

          if (event.getClick() == ClickType.LEFT) {
            ++killPoints;
          } else if (event.getClick() == ClickType.RIGHT) {
            --killPoints;
          } else if (event.getClick() == ClickType.MIDDLE) {
            killPoints += 10;
          }

          if (killPoints < 0) {
            killPoints = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".points.sword", killPoints);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              25,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Point per kill&7: &e"
                          + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.sword"))
                  .create());
        } else if (event.getSlot() == 26) {
          // Stored under points.win and labelled "Points to win".
          int winPoints =
              Configs.CONFIG.getConfig().getInt("HOST.Games." + getGameToEdit() + ".points.win");

          if (event.getClick() == ClickType.LEFT) {
            ++winPoints;
          } else if (event.getClick() == ClickType.RIGHT) {
            --winPoints;
          } else if (event.getClick() == ClickType.MIDDLE) {
            winPoints += 10;
          }

          if (winPoints < 0) {
            winPoints = 0;
          }

          Configs.CONFIG.getConfig().set("HOST.Games." + getGameToEdit() + ".points.win", winPoints);
          Configs.CONFIG.saveConfig();

          settingsInventory.setItem(
              26,
              new CustomItem(Material.PAPER, 1, 0)
                  .setName(
                      "&6Points to win&7: &e"
                          + Configs.CONFIG.getConfig().getString("HOST.Games." + getGameToEdit() + ".points.win"))
                  .create());
        }
      }
    }

    // Only the save button and filler clicks are cancelled. All other clicks go through, so reward
    // items can be moved into, out of and around the editor.
    if (view.getTitle().equalsIgnoreCase(Utils.translate("&bSet rewards"))) {

      if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(Utils.translate("&7> &cSave &7<"))) {
        event.setCancelled(true);

        // Slot i maps to HOST.Games.<game>.rewards.items.<i>, so stored keys follow slot
        // positions. A reward moved from slot 0 to slot 4 is saved under key 4, and key 0 is
        // removed because slot 0 is now empty.
        for (int i = 0; i < saveRewards.getSize(); ++i) {
          String path = "HOST.Games." + getGameToEdit() + ".rewards.items." + i;

          if (saveRewards.getItem(i) != null) {
            ItemStack itemStack = saveRewards.getItem(i);

            // Filler and save-button slots are skipped entirely, so nothing stored under their
            // indexes is written or removed.
            if (itemStack.getType() != Material.AIR
                && (
                    (itemStack.hasItemMeta()
                        && itemStack.getItemMeta().hasDisplayName()
                        && itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cSave &7<")))
                        || (itemStack.hasItemMeta()
                        && itemStack.getItemMeta().hasDisplayName()
                        && itemStack
                        .getItemMeta()
                        .getDisplayName()
                        .equalsIgnoreCase(Utils.translate("&c.")))
                )
            ) {
              continue;
            }

            Configs.REWARDS.getConfig().set(path + ".material", itemStack.getType().name());
            // The data byte comes from the item's MaterialData and is stored beside the material
            // name.
            Configs.REWARDS.getConfig().set(path + ".material_data", itemStack.getData().getData());
            Configs.REWARDS.getConfig().set(path + ".amount", itemStack.getAmount());

            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasLore()) {
              Configs.REWARDS.getConfig().set(path + ".description", itemStack.getItemMeta().getLore());
            } else {
              Configs.REWARDS.getConfig().set(path + ".description", null);
            }

            // The display name is stored as read from the meta, with colour codes already
            // translated. "NONE" marks an unnamed item.
            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
              Configs.REWARDS.getConfig().set(path + ".displayName", itemStack.getItemMeta().getDisplayName());
            } else {
              Configs.REWARDS.getConfig().set(path + ".displayName", "NONE");
            }

            List<String> enchants = new ArrayList<>();
            // Each enchantment becomes "NAME:level", e.g. DAMAGE_ALL at level 5 gives
            // "DAMAGE_ALL:5". Setting the list replaces any list stored before.
            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasEnchants()) {
              itemStack
                  .getEnchantments()
                  .forEach(
                      (enchant, level) ->
                          enchants.add(enchant.getName().toUpperCase() + ":" + level));
              Configs.REWARDS.getConfig().set(path + ".enchantments", enchants);
            } else {
              Configs.REWARDS.getConfig().set(path + ".enchantments", null);
            }
          } else {
            // Setting a slot's whole section to null deletes it, so an emptied slot removes that
            // reward.
            Configs.REWARDS.getConfig().set(path, null);
          }

          // The file is written inside the loop, once per slot, so one save click writes it 36
          // times.
          Configs.REWARDS.saveConfig();
        }

        // Closing triggers onCloseGameConfig, which reopens the hub a tick later.
        player.closeInventory();
        player.sendMessage(Utils.PREFIX + Utils.translate("&bRewards has been set"));

      } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
        event.setCancelled(true);
      }
    }

    // Same save routine as the fixed list, but under random_rewards.items. The amount counter in
    // slot 34 is also handled here.
    if (view.getTitle().equalsIgnoreCase(Utils.translate("&bSet random rewards"))) {
      if (event
          .getCurrentItem()
          .getItemMeta()
          .getDisplayName()
          .equalsIgnoreCase(Utils.translate("&7> &cSave &7<"))) {
        event.setCancelled(true);

        for (int i = 0; i < saveRandomRewards.getSize(); ++i) {
          String path = "HOST.Games." + getGameToEdit() + ".random_rewards.items." + i;

          if (saveRandomRewards.getItem(i) != null) {
            ItemStack itemStack = saveRandomRewards.getItem(i);

            // The amount paper is skipped as well. It is found by prefix because its name includes
            // the current number.
            if (itemStack.getType() != Material.AIR
                && (
                    (itemStack.hasItemMeta()
                        && itemStack.getItemMeta().hasDisplayName()
                        && itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&7> &cSave &7<")))
                        || (itemStack.hasItemMeta()
                        && itemStack.getItemMeta().hasDisplayName()
                        && itemStack
                        .getItemMeta()
                        .getDisplayName()
                        .startsWith(Utils.translate("&7> &eAmount of")))
                        || (itemStack.hasItemMeta()
                        && itemStack.getItemMeta().hasDisplayName()
                        && itemStack
                        .getItemMeta()
                        .getDisplayName()
                        .equalsIgnoreCase(Utils.translate("&c.")))
                )
            ) {
              continue;
            }

            Configs.REWARDS.getConfig().set(path + ".material", itemStack.getType().name());
            Configs.REWARDS.getConfig().set(path + ".material_data", itemStack.getData().getData());
            Configs.REWARDS.getConfig().set(path + ".amount", itemStack.getAmount());

            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasLore()) {
              Configs.REWARDS.getConfig().set(path + ".description", itemStack.getItemMeta().getLore());
            } else {
              Configs.REWARDS.getConfig().set(path + ".description", null);
            }

            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
              Configs.REWARDS.getConfig().set(path + ".displayName", itemStack.getItemMeta().getDisplayName());
            } else {
              Configs.REWARDS.getConfig().set(path + ".displayName", "NONE");
            }

            List<String> enchants = new ArrayList<>();
            if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasEnchants()) {
              itemStack
                  .getEnchantments()
                  .forEach(
                      (enchant, level) ->
                          enchants.add(enchant.getName().toUpperCase() + ":" + level));
              Configs.REWARDS.getConfig().set(path + ".enchantments", enchants);
            } else {
              Configs.REWARDS.getConfig().set(path + ".enchantments", null);
            }
          } else {
            Configs.REWARDS.getConfig().set(path, null);
          }

          Configs.REWARDS.saveConfig();
        }

        player.sendMessage(Utils.PREFIX + Utils.translate("&bRandom rewards has been set"));
        player.closeInventory();

      } else if (event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Utils.translate("&c."))) {
        event.setCancelled(true);
      } else if (event.getCurrentItem().getItemMeta().getDisplayName().startsWith(Utils.translate("&7> &eAmount of Rewards"))) {
        event.setCancelled(true);
        int amountOfReward =
            Configs.REWARDS
                .getConfig()
                .getInt("HOST.Games." + getGameToEdit() + ".random_rewards.amount");

        if (event.getClick() == ClickType.LEFT) {
          ++amountOfReward;
        } else if (event.getClick() == ClickType.RIGHT) {
          --amountOfReward;
        } else {
          if (event.getClick() == ClickType.MIDDLE) {
            amountOfReward += 10;
          }
        }

        if (amountOfReward < 0) {
          amountOfReward = 0;
        }

        saveRandomRewards.setItem(
            34,
            new CustomItem(Material.PAPER, 1, 0)
                .setName("&7> &eAmount of Rewards&7: &a" + amountOfReward + " &7<")
                .create());
        Configs.REWARDS
            .getConfig()
            .set(
                "HOST.Games." + getGameToEdit() + ".random_rewards.amount",
                amountOfReward);
        Configs.REWARDS.saveConfig();
      }
    }
  }

  /**
   * Maps a version-neutral alias such as "STAINED" to a Material for the running server. Minor
   * versions above 13 get the LEGACY_ names and older ones the plain names. The table is refilled
   * on every call, so the result always follows the server's current version string.
   */
  public Material getMaterialByVersion(String material) {
    // The minor version, which the checks below compare: 8 on 1.8.8, 16 on 1.16.5
    String version = Bukkit.getServer().getBukkitVersion().split("-")[0].split("\\.", 2)[1];

    // For "1.16.5-R0.1-SNAPSHOT" the version split leaves "16.5", whose first part, 16, is above
    // 13, so STAINED maps to LEGACY_STAINED_GLASS_PANE. On 1.8.8 the part is 8, giving
    // STAINED_GLASS_PANE. A minor version of exactly 13 counts as old.
    materialByString.put("STAINED", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_STAINED_GLASS_PANE" : "STAINED_GLASS_PANE");
    materialByString.put("WATER", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_STATIONARY_WATER" : "STATIONARY_WATER");
    materialByString.put("WATER2", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_WATER" : "WATER");
    materialByString.put("SOUP", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_MUSHROOM_SOUP" : "MUSHROOM_SOUP");
    materialByString.put("ENDPORTAL", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_ENDER_PORTAL_FRAME" : "ENDER_PORTAL_FRAME");
    materialByString.put("LEASH", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_LEASH" : "LEASH");
    materialByString.put("DYE", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_INK_SACK" : "INK_SACK");
    materialByString.put("CLAY", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_STAINED_CLAY" : "STAINED_CLAY");
    materialByString.put("WOOD", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_WOOD" : "WOOD");
    materialByString.put("SNOW", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_SNOW_BALL" : "SNOW_BALL");
    materialByString.put("IRON_PLATE", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_IRON_PLATE" : "IRON_PLATE");
    materialByString.put("GOLD_PLATE", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_GOLD_PLATE" : "GOLD_PLATE");
    materialByString.put("SKULL", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_SKULL_ITEM" : "SKULL_ITEM");
    materialByString.put("SHOVEL", Integer.parseInt(version.split("\\.")[0]) > 13 ? "LEGACY_DIAMOND_SPADE" : "DIAMOND_SPADE");

    // The chosen name goes to Material.getMaterial. The lookup uses the alias exactly as given, so
    // "stained" in lower case finds no entry.
    return Material.getMaterial(materialByString.get(material));
  }

  /**
   * Sound counterpart of getMaterialByVersion. Here the version threshold differs between entries.
   */
  public Sound getSoundByVersion(String sound) {
    // The minor version, which the checks below compare: 8 on 1.8.8, 16 on 1.16.5
    String version = Bukkit.getServer().getBukkitVersion().split("-")[0].split("\\.", 2)[1];

    // BREAK, EXPLODE and HIT switch to the ENTITY_ names only above minor version 13.
    soundByString.put(
        "BREAK",
        Integer.parseInt(version.split("\\.")[0]) > 13 ? "ENTITY_ITEM_BREAK" : "ITEM_BREAK");
    soundByString.put(
        "EXPLODE",
        Integer.parseInt(version.split("\\.")[0]) > 13 ? "ENTITY_GENERIC_EXPLODE" : "EXPLODE");
    soundByString.put(
        "HIT",
        Integer.parseInt(version.split("\\.")[0]) > 13
            ? "ENTITY_ARROW_HIT"
            : "SUCCESSFUL_HIT");
    // LEVEL and DRAGON switch above 8. On 1.12 (minor 12), LEVEL gives ENTITY_PLAYER_LEVELUP while
    // BREAK still gives ITEM_BREAK.
    soundByString.put(
        "LEVEL",
        Integer.parseInt(version.split("\\.")[0]) > 8 ? "ENTITY_PLAYER_LEVELUP" : "LEVEL_UP");
    soundByString.put(
        "DRAGON",
        Integer.parseInt(version.split("\\.")[0]) > 8
            ? "ENTITY_ENDERDRAGON_GROWL"
            : "ENDERDRAGON_GROWL");

    // Sound.valueOf throws IllegalArgumentException if the chosen name is not a constant on the
    // running server. It throws NullPointerException for an alias missing from the table, because
    // get then returns null.
    return Sound.valueOf(soundByString.get(sound));
  }

  /**
   * Read while menus are built and clicked to form config paths, so whichever game was picked last
   * applies to all of them.
   */
  public String getGameToEdit() {
    return gameToEdit;
  }

  public void setGameToEdit(String gameToEdit) {
    this.gameToEdit = gameToEdit;
  }

  /**
   * Returns the game-icon menu; its clicks are handled by the "Select to configure" branch of
   * onConfigSelect.
   */
  public Inventory getHostConfigureInventory() {
    return hostConfigureInventory;
  }
}

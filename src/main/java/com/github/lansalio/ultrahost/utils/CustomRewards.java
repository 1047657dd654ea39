/*
 * Builds one reward from the REWARDS config section at a given path and hands it out through
 * runItems. The constructor reads the material, data, amount, commands, description, display name
 * and enchantments. If the section or a valid material is missing, it returns early, leaving
 * itemStack null and no commands. runItems runs the commands when any are set, and otherwise gives
 * the item.
 */
package com.github.lansalio.ultrahost.utils;

import com.github.lansalio.ultrahost.ConfigHandler.Configs;
import com.github.lansalio.ultrahost.UltraHost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import static com.github.lansalio.ultrahost.utils.Utils.translate;

public class CustomRewards {

    /**
     * Becomes true only when a non-empty commands list is configured.
     */
    private boolean command = false;
    private List<String> commands = new ArrayList<>();
    private ItemStack itemStack;

    public CustomRewards(String path) {
        if (!Configs.REWARDS.getConfig().isSet(path)) {
            return;
        }

        // Commands are read only after this check, so even a command-only reward needs a valid
        // material.
        if (!Configs.REWARDS.getConfig().isSet(path + ".material")) {
            return;
        }

        Material itemType = null;

        if (Configs.REWARDS.getConfig().isSet(path + ".material")) {
            // The name is upper-cased before lookup; an unknown name gives null and ends
            // construction.
            itemType = Material.getMaterial(Configs.REWARDS.getConfig().getString(path + ".material").toUpperCase());
        }
        if (itemType == null) {
            return;
        }

        int itemData = 0;

        if (Configs.REWARDS.getConfig().isSet(path + ".material_data")) {
            itemData = Configs.REWARDS.getConfig().getInt(path + ".material_data");
        }

        int amount = 1;

        if (Configs.REWARDS.getConfig().isSet(path + ".amount")) {
            amount = Configs.REWARDS.getConfig().getInt(path + ".amount");
        }

        // The data value defaults to 0 and is cast to short; the amount defaults to 1.
        ItemStack itemStack = new ItemStack(itemType, amount, (short) itemData);

        if (Configs.REWARDS.getConfig().isSet(path + ".commands")) {
            if (Configs.REWARDS.getConfig().getStringList(path + ".commands").size() != 0) {
                this.command = true;
                this.commands = Configs.REWARDS.getConfig().getStringList(path + ".commands");
            }
        }
        ItemMeta itemStackMeta = itemStack.getItemMeta();

        if (Configs.REWARDS.getConfig().isSet(path + ".description")) {
            List<String> lines = Configs.REWARDS.getConfig().getStringList(path + ".description");
            List<String> lore = new ArrayList<>();

            for (String line : lines) {
                lore.add(translate(line));
            }

            itemStackMeta.setLore(lore);
        }

        // A display name of "NONE" keeps the item's default name.
        if (Configs.REWARDS.getConfig().isSet(path + ".displayName") && !Configs.REWARDS.getConfig().getString(path + ".displayName").equals("NONE")) {
            itemStackMeta.setDisplayName(translate(Configs.REWARDS.getConfig().getString(path + ".displayName")));
        }

        // Enchantments

        if (Configs.REWARDS.getConfig().isSet(path + ".enchantments")) {
            // Entries have the form NAME:LEVEL. For example, "sharpness:3" gives SHARPNESS at
            // level 3, and "unbreaking" gives level 1. A non-numeric level throws
            // NumberFormatException, and a non-string entry throws ClassCastException.
            List<?> enchtantments = Configs.REWARDS.getConfig().getList(path + ".enchantments");
            for (Object object : enchtantments) {
                String enchantment = (String) object;
                String[] args = enchantment.split(":");

                int level = 1;
                if (args.length > 1) {
                    level = Integer.parseInt(args[1]);
                }

                Enchantment enchant = Utils.getEnchantmentFromNiceName(args[0].toUpperCase());
                if (enchant == null) {
                    Bukkit.getLogger().warning("Invalid enchantment " + args[0].toUpperCase());
                    continue;
                }

                // Passing true lets the configured level go past the enchantment's normal maximum.
                itemStackMeta.addEnchant(enchant, level, true);
            }
        }

        // The field is set only here, so any early return above leaves getItemStack() returning
        // null.
        itemStack.setItemMeta(itemStackMeta);
        this.itemStack = itemStack;
    }

    public void runItems(Player player) {
        if (isCommand() && getCommands().size() > 0) {
            // Commands run on a later tick through the scheduler. When commands are set, the built
            // item is not given.
            Bukkit.getScheduler().runTaskLater(UltraHost.getInstance(), () -> runCommands(player), 0L);
        } else if (!isCommand() && getItemStack() != null) {
            player.getInventory().addItem(getItemStack());
        }
    }

    private void runCommands(Player player) {
        // Each command runs as the console with %player% replaced by the player's name.
        getCommands().forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", player.getName())));
    }

    public boolean isCommand() {
        return this.command;
    }

    public List<String> getCommands() {
        return this.commands;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

}

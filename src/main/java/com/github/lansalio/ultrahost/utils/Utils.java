/*
 * Shared helpers for turning '&' color codes into chat colors, filtering tab-completion options,
 * checking whether an inventory is empty and finding an enchantment by its common or Bukkit name,
 * plus the message prefix, two color codes and the list of game names.
 */
package com.github.lansalio.ultrahost.utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Utils {

    /**
     * Already translated, while FIRST_COLOR and SECOND_COLOR stay in raw '&' form and must go
     * through translate before being shown.
     */
    public static final String PREFIX = translate("&8[&bUltraHost&8] ");
    public static final String FIRST_COLOR = "&b";
    public static final String SECOND_COLOR = "&f";
    public static final List<String> allGames = Arrays.asList("Sumo", "FFA", "1v1", "OITC", "Parkour", "FallIntoWater");

    // The usual enchantment names, beside the Bukkit ones that the settings menu writes
    private static final String[][] ENCHANTMENT_NAMES = {
            {"SHARPNESS", "DAMAGE_ALL"}, {"SMITE", "DAMAGE_UNDEAD"}, {"BANE_OF_ARTHROPODS", "DAMAGE_ARTHROPODS"},
            {"EFFICIENCY", "DIG_SPEED"}, {"UNBREAKING", "DURABILITY"}, {"FORTUNE", "LOOT_BONUS_BLOCKS"},
            {"LOOTING", "LOOT_BONUS_MOBS"}, {"POWER", "ARROW_DAMAGE"}, {"PUNCH", "ARROW_KNOCKBACK"},
            {"FLAME", "ARROW_FIRE"}, {"INFINITY", "ARROW_INFINITE"}, {"PROTECTION", "PROTECTION_ENVIRONMENTAL"},
            {"FEATHER_FALLING", "PROTECTION_FALL"}, {"RESPIRATION", "OXYGEN"}, {"AQUA_AFFINITY", "WATER_WORKER"},
            {"LUCK_OF_THE_SEA", "LUCK"}};

    public static String translate(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> getCompletions(String[] args, List<String> options) {
        // Only the last argument is matched, as a case-insensitive prefix, so args must hold at
        // least one element; with last argument "su" and allGames, only "Sumo" is kept.
        String last = args[args.length - 1].toLowerCase();
        return options.stream().filter(option -> option.toLowerCase().startsWith(last)).collect(Collectors.toList());
    }

    public static List<String> getCompletions(String[] args, String[] options) {
        return getCompletions(args, Arrays.asList(options));
    }

    public static boolean isEmpty(Inventory inventory, boolean armor) {
        // Null slots and AIR items both count as empty; the first real item ends the check.
        if (Arrays.stream(inventory.getContents()).anyMatch(item -> item != null && item.getType() != Material.AIR)) {
            return false;
        }
        // Armor slots are checked only when asked for and only when the inventory belongs to a
        // player.
        if (armor && inventory instanceof PlayerInventory) {
            for (ItemStack item : ((PlayerInventory) inventory).getArmorContents()) {
                if (item != null && item.getType() != Material.AIR) {
                    return false;
                }
            }
        }
        return true;
    }

    public static Enchantment getEnchantmentFromNiceName(String name) {
        // Common names are tried first, so "sharpness" resolves to DAMAGE_ALL; otherwise the
        // upper-cased input goes straight to Bukkit, where an unknown name gives null. The name
        // must not be null, or toUpperCase throws.
        for (String[] names : ENCHANTMENT_NAMES) {
            if (names[0].equalsIgnoreCase(name)) {
                return Enchantment.getByName(names[1]);
            }
        }
        return Enchantment.getByName(name.toUpperCase());
    }
}

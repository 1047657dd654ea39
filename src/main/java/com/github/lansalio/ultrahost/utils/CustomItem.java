/*
 * Builds an item step by step, colour-translating the name and each lore line as they are added.
 * create writes them into the item meta and returns the same ItemStack object on every call. Later
 * builder changes followed by another create therefore alter that same item.
 */
package com.github.lansalio.ultrahost.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomItem {

    private final ItemStack itemStack;
    private final List<String> lore = new ArrayList<>();
    private String name;

    public CustomItem(Material material, int amount, int data) {
        // data becomes the stack's short damage value, so values outside the short range wrap.
        this.itemStack = new ItemStack(material, amount, (short) data);
    }

    public CustomItem setName(String name) {
        this.name = Utils.translate(name);
        return this;
    }

    public CustomItem addLore(String... lines) {
        return addLore(Arrays.asList(lines));
    }

    public CustomItem addLore(List<String> lines) {
        lines.forEach(line -> lore.add(Utils.translate(line)));
        return this;
    }

    public ItemStack create() {
        ItemMeta meta = itemStack.getItemMeta();
        if (name != null) {
            meta.setDisplayName(name);
        }
        // An unset name or empty lore is skipped, leaving the meta's own values in place.
        if (!lore.isEmpty()) {
            meta.setLore(lore);
        }
        itemStack.setItemMeta(meta);
        return itemStack;
    }
}

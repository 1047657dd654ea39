package com.github.lansalio.ultrahost.arenas.kits;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;

public class Kit {

    private final String name;
    private final ItemStack[] armor;
    private final ItemStack[] inventory;

    public Kit(String name, ItemStack[] armor, ItemStack[] inventory) {
        this.name = name;
        // Copies: the items handed in may be the live stacks of the player who set the kit
        this.armor = copy(armor);
        this.inventory = copy(inventory);
    }

    private static ItemStack[] copy(ItemStack[] items) {
        return Arrays.stream(items).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public ItemStack[] getInventory() {
        return inventory;
    }
}

package com.github.lansalio.ultrahost.arenas.kits;

import org.bukkit.inventory.ItemStack;

public class Kit {

    private final String name;
    private final ItemStack[] armor;
    private final ItemStack[] inventory;

    public Kit(String name, ItemStack[] armor, ItemStack[] inventory) {
        this.name = name;
        this.armor = armor;
        this.inventory = inventory;
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public ItemStack[] getInventory() {
        return inventory;
    }
}

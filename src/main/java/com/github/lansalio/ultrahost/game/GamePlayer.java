/*
 * Pairs a player with the game they are in and holds a saved inventory, armor and location. Those
 * three fields are null until set, and nothing here fills them from the player; the getters return
 * the stored arrays as they are.
 */
package com.github.lansalio.ultrahost.game;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GamePlayer {

    private final Player player;
    private final Game game;
    private ItemStack[] inventory;
    private ItemStack[] armor;
    private Location location;

    public GamePlayer(Player player, Game game) {
        this.player = player;
        this.game = game;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack[] getInventory() {
        return inventory;
    }

    public void setInventory(ItemStack[] inventory) {
        this.inventory = inventory;
    }

    public ItemStack[] getArmor() {
        return armor;
    }

    public void setArmor(ItemStack[] armor) {
        this.armor = armor;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}

/*
 * Stores kits on an arena from a player's current armour and inventory, keyed by the upper-cased
 * name, and keeps the arena's has-kit flag matching whether any kit remains. Only deletion saves
 * the arena through the arena manager.
 */
package com.github.lansalio.ultrahost.arenas.kits;

import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;

import org.bukkit.entity.Player;

public class KitManager {

    public void createKit(String kitDefaultName, Player player, Arena arena) {
        // Both the map key and the kit's own name are upper-cased, so names that differ only by
        // case replace each other.
        arena.getKits().put(kitDefaultName.toUpperCase(), new Kit(kitDefaultName.toUpperCase(),
                player.getInventory().getArmorContents(), player.getInventory().getContents()));
        arena.setHasKit(true);
    }

    public void deleteKit(String kitDefaultName, Arena arena) {
        arena.getKits().remove(kitDefaultName.toUpperCase());
        if(arena.getKits().size() == 0) arena.setHasKit(false);
        UltraHost.getInstance().getArenaManager().saveArena(arena);
    }
}

/*
 * Lets a player mark the two corners of an arena area by clicking blocks with a gold axe while
 * carrying the 'axe' metadata, whose first value names the arena. Each click stores the clicked
 * block's location in the arena manager under Area.1 or Area.2 and confirms it in chat.
 */
package com.github.lansalio.ultrahost.listeners;

import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;
import com.github.lansalio.ultrahost.utils.Utils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class ArenaListener implements Listener {

    @EventHandler
    public void onAreaSelect(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Every condition must hold: the metadata, a gold axe in hand and a click on a block; air
        // clicks and other items pass through untouched.
        if (!player.hasMetadata("axe") || event.getItem() == null || event.getItem().getType() != Material.GOLD_AXE
                || (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }

        Arena arena = UltraHost.getInstance().getArenaManager().getArena(player.getMetadata("axe").get(0).asString());
        // A name matching no arena ends the handler without a message.
        if (arena == null) {
            return;
        }

        // Left click sets the first corner of the FallIntoWater area, right click the second
        String corner = event.getAction() == Action.LEFT_CLICK_BLOCK ? "Area.1" : "Area.2";
        // Cancelling keeps the selection click from having any other effect on the block.
        event.setCancelled(true);
        UltraHost.getInstance().getArenaManager().addLocations(arena, corner, event.getClickedBlock().getLocation());
        player.sendMessage(Utils.PREFIX + Utils.translate("&e" + corner + " has been set in arena &f" + arena.getArenaName()));
    }
}

/*
 * Sets the shared spawn to where the player stands, both in the arena manager and in every arena
 * already loaded. Console use is off, and dispatch rejects non-players before calling this, which
 * is what the Player casts rely on.
 */
package com.github.lansalio.ultrahost.commands.arena.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostArenaSetSpawnCommand extends CommandArgument {

    public HostArenaSetSpawnCommand() {
        super("setspawn", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_spawn"));
        this.permission = "ultrahost.command.host.argument.arena.argument." + this.getName();
        this.consoleCommand = false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        UltraHost.getInstance().getArenaManager().setSpawn(((Player) sender).getLocation());
        // Arenas read the spawn when they load or save: the ones loaded now get it at once
        UltraHost.getInstance().getArenaManager().getArenas().values().forEach(arena -> arena.setSpawn(((Player) sender).getLocation()));
        sender.sendMessage(Utils.PREFIX + Utils.translate("&eThe spawn has been set in your location"));
        // Returning true keeps Bukkit from printing the command's usage text.
        return true;
    }
}

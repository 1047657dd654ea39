/*
 * Sets one arena's spectator spawn to the sender's location and tab-completes the arena word from
 * the loaded arena names. The arena is named by the third word of /host arena setspectatorspawn
 * <arena>. Only players reach it, because dispatch refuses console senders when consoleCommand is
 * false.
 */
package com.github.lansalio.ultrahost.commands.arena.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostArenaSetSpectatorSpawnCommand extends CommandArgument {

    public HostArenaSetSpectatorSpawnCommand() {
        super("setspectatorspawn", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_spectatorspawn"));
        this.permission = "ultrahost.command.host.argument.arena.argument." + this.getName();
        this.consoleCommand = false;
    }

    @Override
    public String getUsage(String label) {
        // The label arrives as 'host arena', so this yields /host arena setspectatorspawn <arena>.
        return "/" + label + ' ' + getName() + ' ' + "<arena>";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // args still holds the whole line, with args[0] being arena and args[1] this subcommand,
        // so fewer than three words means no arena name was given.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + this.getUsage(label));
            return true;
        }
        // An unknown name gives null, which leads to the error message rather than an exception.
        final Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[2]);
        if (arena != null) {
            UltraHost.getInstance().getArenaManager().setSpectatorSpawn(arena, ((Player) sender).getLocation());
            sender.sendMessage(Utils.PREFIX + Utils.translate("&eSpectator spawn for arena " + arena.getArenaName() + " has been set in your location"));
        } else {
            sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Below three words there is no arena word yet to complete.
        if (args.length < 3) {
            return Collections.emptyList();
        }
        return Utils.getCompletions(args, new ArrayList<>(UltraHost.getInstance().getArenaManager().getArenas().keySet()));
    }
}

/*
 * Handles the start argument of the host command: when no game is active it passes the requested
 * game name to GameManager.newGame with the default reward type, otherwise it tells the sender an
 * event is already running. Tab completion suggests names from Utils.allGames.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class HostStartCommand extends CommandArgument {

    public HostStartCommand() {
        super("start", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.start"));
        // With the name start this yields ultrahost.command.host.argument.start.
        permission = "ultrahost.command.host.argument." + getName();
        consoleCommand = true;
    }

    @Override
    public String getUsage(String label) {
        // For label host this gives /host start <game>.
        return "/" + label + ' ' + getName() + ' ' + "<game>";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!UltraHost.getInstance().getGameManager().isGameAvailable()) {
            // args[1] is read as the game name, which follows the argument name in the usage; with
            // only one element the sender gets the usage line instead.
            if (args.length > 1) {
                UltraHost.getInstance().getGameManager().newGame(args[1], sender, Game.RewardTypes.DEFAULT);
            } else {
                sender.sendMessage(ChatColor.RED + "Usage: " + getUsage(label));
            }
            return true;
        }

        sender.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ACTIVE_EVENT")));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return Collections.emptyList();
        }
        return Utils.getCompletions(args, Utils.allGames);
    }
}

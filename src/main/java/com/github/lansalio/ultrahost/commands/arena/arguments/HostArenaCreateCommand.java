/*
 * Handles the arena create subcommand. It checks the argument count, then checks the game name
 * against the known games, then creates the arena through the arena manager only when no arena has
 * that name yet. Each outcome is reported to the sender as a chat message. Tab completion offers
 * the known game names.
 */
package com.github.lansalio.ultrahost.commands.arena.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class HostArenaCreateCommand extends CommandArgument {

    public HostArenaCreateCommand() {
        super("create", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_create"));
        this.permission = "ultrahost.command.host.argument.arena.argument." + getName();
        this.consoleCommand = false;
    }

    @Override
    public String getUsage(String label) {
        return '/' + label + ' ' + getName() + ' ' + "<name> <game>";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // The arena name is read from index 2 and the game from index 3, so four entries are the
        // minimum. For example, three entries get the usage line and four reach the game check.
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + getUsage(label));
            return true;
        }

        // The game text must equal an entry of the known games for the contains check to pass.
        if(!Utils.allGames.contains(args[3])) {
            sender.sendMessage(Utils.PREFIX + Utils.translate("&cGame " + args[3] + " is invalid"));
            return true;
        }
        Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[2]);
        // Null means no arena with that name exists, and only then is one created. An existing
        // arena is left untouched and the sender is told it already exists.
        if(arena == null) {
            UltraHost.getInstance().getArenaManager().createArena(args[2], args[3]);
            sender.sendMessage(Utils.PREFIX + Utils.translate("&eSuccessfully created " + args[2] + " arena "));
            return true;
        }
        sender.sendMessage(Utils.PREFIX + Utils.translate("&cArena " + arena.getArenaName() + " already exist"));
        return true;
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        // Below four entries nothing is suggested; from four on, the game names are offered.
        if (args.length < 4) return Collections.emptyList();

        return Utils.getCompletions(args, Utils.allGames);

    }

}

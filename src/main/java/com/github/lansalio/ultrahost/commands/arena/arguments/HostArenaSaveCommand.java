/*
 * Handles the arena save subcommand. It looks up an arena by the name at index 2 and asks the
 * arena manager to save it, then reports either success or an invalid name. Unlike create, it is
 * marked usable from the console. Tab completion suggests the names held as keys in the arena
 * manager's arena map.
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

public class HostArenaSaveCommand extends CommandArgument {

    public HostArenaSaveCommand() {
        super("save", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_save"));
        this.permission = "ultrahost.command.host.argument.arena.argument." + getName();
        this.consoleCommand = true;
    }

    @Override
    public String getUsage(String label) {
        return '/' + label + ' ' + getName() + ' ' + "<arena>";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Index 2 holds the arena name, so three entries are the minimum before the lookup is
        // attempted.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + getUsage(label));
            return true;
        }
        Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[2]);
        // A null result means the name is unknown, and nothing is saved in that case.
        if(arena == null) {
            sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
            return true;
        }
        UltraHost.getInstance().getArenaManager().saveArena(arena);
        sender.sendMessage(Utils.PREFIX + Utils.translate("&eArena &f" + arena.getArenaName() + " &ehas been saved"));
        return true;
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        if (args.length < 3) return Collections.emptyList();
        // The key set of the arena map is copied into a new ArrayList so the names can be passed
        // to the completion helper as a list.
        return Utils.getCompletions(args, new ArrayList<>(UltraHost.getInstance().getArenaManager().getArenas().keySet()));

    }

}

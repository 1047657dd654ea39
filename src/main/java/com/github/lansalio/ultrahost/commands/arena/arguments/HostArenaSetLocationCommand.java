/*
 * Handles the setlocation subcommand, which sets one corner of an arena to the player's current
 * location. The word "up" stores it as the top location and "down" stores it as the bottom one.
 * The arena name is read from index 2 and the corner word from index 3, so each corner needs its
 * own run. Tab completion suggests arena names at the third position and the two corner words
 * after that.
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

public class HostArenaSetLocationCommand extends CommandArgument {

    public HostArenaSetLocationCommand() {
        super("setlocation", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena_area"));
        this.permission = "ultrahost.command.host.argument.arena.argument." + getName();
        // Marked as not usable from the console; onCommand casts the sender to Player to read its
        // location.
        this.consoleCommand = false;
    }

    @Override
    public String getUsage(String label) {
        return '/' + label + ' ' + getName() + ' ' + "<arena> <up|down>";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + getUsage(label));
            return true;
        }

        Arena arena = UltraHost.getInstance().getArenaManager().getArena(args[2]);

        if(arena == null) {
            sender.sendMessage(Utils.PREFIX + Utils.translate("&cInvalid arena name"));
            return true;
        }
        // The corner word is matched ignoring case. Any other word sets nothing and sends no
        // message, and the method still returns true.
        if(args[3].equalsIgnoreCase("up")){
            // The top location is reported as corner 1 and the bottom location as corner 2.
            UltraHost.getInstance().getArenaManager().setTopLocation(arena, ((Player)sender).getLocation());
            sender.sendMessage(Utils.PREFIX + Utils.translate("&eCorner 1 has been set"));
        }else if(args[3].equalsIgnoreCase("down")){
            UltraHost.getInstance().getArenaManager().setBotLocation(arena, ((Player)sender).getLocation());
            sender.sendMessage(Utils.PREFIX + Utils.translate("&eCorner 2 has been set"));
        }
        return true;
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {

        if (args.length < 3) return Collections.emptyList();
        // A length of exactly 3 means the arena name is being typed. Any longer length gets the
        // corner words, so a length of 4 offers up and down.
        if(args.length == 3){
            return Utils.getCompletions(args, new ArrayList<>(UltraHost.getInstance().getArenaManager().getArenas().keySet()));
        }
        return Utils.getCompletions(args, new String[]{"up", "down"});

    }
}

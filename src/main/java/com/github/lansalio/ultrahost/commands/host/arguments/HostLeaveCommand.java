package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.events.HostLeaveEvent;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostLeaveCommand extends CommandArgument {

    public HostLeaveCommand() {
        super("leave", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.leave"));
        permission = "ultrahost.command.host.argument." + getName();
        consoleCommand = false;
    }

    @Override
    public String getUsage(String label) {
        return "/" + label + ' ' + getName();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!UltraHost.getInstance().getGameManager().isGameAvailable()) {
            sender.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_EVENT")));
            return true;
        }
        Bukkit.getPluginManager().callEvent(new HostLeaveEvent((Player) sender, UltraHost.getInstance().getGameManager().getGame()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return Collections.emptyList();
    }
}

/*
 * Toggles the sender's host chat state through the global game listener. It is for players only,
 * so the cast relies on dispatch having refused console senders. Its permission is
 * ultrahost.command.host.argument.chat.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostChatCommand extends CommandArgument {

    public HostChatCommand() {
        super("chat", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.chat"));
        permission = "ultrahost.command.host.argument." + getName();
        consoleCommand = false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        UltraHost.getInstance().getGlobalGameListener().toggleChat((Player) sender);
        return true;
    }
}

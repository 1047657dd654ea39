/*
 * Shares setup and the game check among host subcommands that act on the current game. The name
 * sets both the language key and the permission. onCommand fetches the game only after
 * isGameAvailable passes, then hands it to the subclass's onGame.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * An argument that acts on the current event, and tells the sender when there is none
 */
public abstract class HostGameArgument extends CommandArgument {

    public HostGameArgument(String name, boolean consoleCommand) {
        // For example the name 'join' reads COMMANDS_DESCRIPTION.join and needs
        // ultrahost.command.host.argument.join.
        super(name, ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION." + name));
        this.permission = "ultrahost.command.host.argument." + name;
        this.consoleCommand = consoleCommand;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!UltraHost.getInstance().getGameManager().isGameAvailable()) {
            sender.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_EVENT")));
            return true;
        }
        onGame(sender, UltraHost.getInstance().getGameManager().getGame());
        // Both paths return true, so Bukkit never prints the usage text.
        return true;
    }

    protected abstract void onGame(CommandSender sender, Game game);
}

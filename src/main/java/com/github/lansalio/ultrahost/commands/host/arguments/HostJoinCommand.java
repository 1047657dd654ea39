/*
 * Lets a player join the current game by firing HostJoinEvent, whose listeners do the joining.
 * dispatch refuses console senders, which is what the Player cast relies on.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.events.HostJoinEvent;
import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostJoinCommand extends HostGameArgument {

    public HostJoinCommand() {
        super("join", false);
    }

    @Override
    protected void onGame(CommandSender sender, Game game) {
        Bukkit.getPluginManager().callEvent(new HostJoinEvent((Player) sender, game));
    }
}

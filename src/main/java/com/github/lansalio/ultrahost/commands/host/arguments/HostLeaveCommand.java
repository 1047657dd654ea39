/*
 * Lets a player leave the current game by firing HostLeaveEvent, whose listeners do the leaving.
 * dispatch refuses console senders, which is what the Player cast relies on.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.events.HostLeaveEvent;
import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HostLeaveCommand extends HostGameArgument {

    public HostLeaveCommand() {
        super("leave", false);
    }

    @Override
    protected void onGame(CommandSender sender, Game game) {
        Bukkit.getPluginManager().callEvent(new HostLeaveEvent((Player) sender, game));
    }
}

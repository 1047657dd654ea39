/*
 * Fires HostForceStartEvent for the current game and leaves the start to that event's listeners.
 * Console senders may use it, and with no game available HostGameArgument sends NO_EVENT instead.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.events.HostForceStartEvent;
import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class HostForceStartCommand extends HostGameArgument {

    public HostForceStartCommand() {
        super("forcestart", true);
    }

    @Override
    protected void onGame(CommandSender sender, Game game) {
        Bukkit.getPluginManager().callEvent(new HostForceStartEvent(sender, game));
    }
}

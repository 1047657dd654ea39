/*
 * Stops the current game through the game manager, passing the sender and true. Console senders
 * may use it, and with no game available only NO_EVENT is sent.
 */
package com.github.lansalio.ultrahost.commands.host.arguments;

import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.command.CommandSender;

public class HostStopCommand extends HostGameArgument {

    public HostStopCommand() {
        super("stop", true);
    }

    @Override
    protected void onGame(CommandSender sender, Game game) {
        UltraHost.getInstance().getGameManager().stopGame(sender, true);
    }
}

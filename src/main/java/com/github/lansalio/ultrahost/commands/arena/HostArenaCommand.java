/*
 * Second level of /host: routes the /host arena subcommands through the same dispatch and
 * completion helpers that HostCommand uses, but looks at the second word. The top-level dispatch
 * checks this argument's permission and console flag first. The nested dispatch then checks each
 * subcommand's own flag and permission again.
 */
package com.github.lansalio.ultrahost.commands.arena;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaCreateCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaGameManageCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaSaveCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaSetLocationCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaSetPreSpawnCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaSetSpawnCommand;
import com.github.lansalio.ultrahost.commands.arena.arguments.HostArenaSetSpectatorSpawnCommand;
import com.github.lansalio.ultrahost.commands.host.HostCommand;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class HostArenaCommand extends CommandArgument {

    /**
     * Each entry is matched case-insensitively against args[1], and this order is the order of the
     * help list shown for a missing or unknown subcommand.
     */
    private final List<CommandArgument> arguments = Arrays.asList(new HostArenaCreateCommand(), new HostArenaGameManageCommand(),
            new HostArenaSaveCommand(), new HostArenaSetLocationCommand(), new HostArenaSetPreSpawnCommand(),
            new HostArenaSetSpawnCommand(), new HostArenaSetSpectatorSpawnCommand());

    public HostArenaCommand() {
        super("arena", ConfigHandler.Configs.LANG.getConfig().getString("COMMANDS_DESCRIPTION.arena"));
        this.permission = "ultrahost.command.host.argument." + getName();
        this.consoleCommand = true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Index 1 skips the 'arena' word already consumed, and the label grows so that help and
        // usage lines read, for example, /host arena setspectatorspawn <arena>.
        return HostCommand.dispatch(arguments, 1, sender, command, label + ' ' + getName(), args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return HostCommand.complete(arguments, 1, sender, command, label + ' ' + getName(), args);
    }
}

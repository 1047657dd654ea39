/*
 * Handles /host. With no arguments a player gets the host menu, refreshed every second; otherwise
 * the first word selects one of the listed subcommands. HostArenaCommand shares the static
 * dispatch and complete helpers and calls them with index 1, so each level consumes one word while
 * args keeps the whole line. dispatch checks console use, then permission, before handing over.
 * complete lists names at the current word and otherwise delegates to the matching argument.
 */
package com.github.lansalio.ultrahost.commands.host;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.commands.arena.HostArenaCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostChatCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostForceStartCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostJoinCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostLeaveCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostSettingsCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostStartCommand;
import com.github.lansalio.ultrahost.commands.host.arguments.HostStopCommand;
import com.github.lansalio.ultrahost.listeners.InventoryListener;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.utils.CommandArgument;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class HostCommand implements TabExecutor {

    /**
     * This order is the order of the help list; dispatch and complete match names
     * case-insensitively.
     */
    private final List<CommandArgument> arguments = Arrays.asList(new HostStartCommand(), new HostJoinCommand(),
            new HostLeaveCommand(), new HostStopCommand(), new HostForceStartCommand(), new HostChatCommand(),
            new HostSettingsCommand(), new HostArenaCommand());

    public String getName() {
        return "host";
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A console sender with no arguments falls through to dispatch, which prints the help
        // list.
        if (args.length == 0 && sender instanceof Player) {
            InventoryListener inventoryListener = UltraHost.getInstance().getInventoryListener();
            Inventory hostInventory = inventoryListener.getHostInventory();
            // Refreshing before opening makes the menu show current values at once, not one second
            // later.
            inventoryListener.refresh(sender);
            ((Player) sender).openInventory(hostInventory);
            // The timer first runs after 20 ticks and repeats every 20 ticks, one second each at
            // the normal tick rate; its id is passed to the listener, the only place this code
            // keeps it.
            inventoryListener.setHostInventorytaskID(Bukkit.getScheduler().runTaskTimer(UltraHost.getInstance(), () -> inventoryListener.refresh(sender), 20L, 20L).getTaskId());
            return true;
        }
        return dispatch(arguments, 0, sender, command, label, args);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return complete(arguments, 0, sender, command, label, args);
    }

    /**
     * Runs the argument named by args[index] after its checks, or lists the arguments when none is named.
     */
    public static boolean dispatch(List<CommandArgument> arguments, int index, CommandSender sender, Command command, String label, String[] args) {
        // A missing word at index, or a word matching no name, leaves argument null; for example
        // '/host ARENA' matches arena, while '/host xyz' prints the list.
        CommandArgument argument = args.length <= index ? null : arguments.stream().filter(candidate -> candidate.getName().equalsIgnoreCase(args[index])).findFirst().orElse(null);

        if (argument == null) {
            sender.sendMessage(Utils.translate("&7&m==============================================="));
            arguments.forEach(candidate -> sender.sendMessage(Utils.translate(Utils.FIRST_COLOR + "/" + label + " " + candidate.getName() + " &7- " + Utils.SECOND_COLOR + candidate.getDescription())));
            sender.sendMessage(Utils.translate("&7&m==============================================="));
            return true;
        }

        // The console check comes before the permission check, so a console sender gets
        // ONLY_PLAYERS even if it holds the permission.
        if (!(sender instanceof Player) && !argument.isConsoleCommand()) {
            sender.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("ONLY_PLAYERS")));
            return true;
        }

        if (!sender.hasPermission(argument.getPermission())) {
            sender.sendMessage(Utils.PREFIX + Utils.translate(ConfigHandler.Configs.LANG.getConfig().getString("NO_PERMISSION")));
            return true;
        }
        // The argument gets the same label and the full args array, so it reads its own words by
        // absolute position.
        return argument.onCommand(sender, command, label, args);
    }

    public static List<String> complete(List<CommandArgument> arguments, int index, CommandSender sender, Command command, String label, String[] args) {
        // When the word being typed sits at index, subcommand names are suggested; for example
        // '/host ar' has one arg at index 0.
        if (args.length == index + 1) {
            return Utils.getCompletions(args, arguments.stream().map(CommandArgument::getName).collect(Collectors.toList()));
        }
        // Otherwise the word being typed belongs to a deeper level: the matching argument
        // completes it, and an unknown word gives no suggestions.
        return arguments.stream().filter(argument -> argument.getName().equalsIgnoreCase(args[index])).findFirst()
                .map(argument -> argument.onTabComplete(sender, command, label, args)).orElse(Collections.emptyList());
    }
}

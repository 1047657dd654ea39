/*
 * Looks up the plugin command that shares each HostCommand's name and makes the HostCommand its
 * executor and tab completer.
 */
package com.github.lansalio.ultrahost.utils.command.module;

import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.commands.host.HostCommand;

import org.bukkit.command.PluginCommand;

public class SimpleCommandManager implements CommandManager {

    private final UltraHost plugin;

    public SimpleCommandManager(UltraHost plugin) {
        this.plugin = plugin;
    }

    @Override
    public void registerCommand(HostCommand command) {
        // The name must be declared for the plugin, or getCommand gives null and the next line
        // throws.
        PluginCommand pluginCommand = plugin.getCommand(command.getName());
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }
}

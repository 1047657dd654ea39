/*
 * Base for a named subcommand with a description, optional permission and console flag; subclasses
 * implement onCommand, and tab completion gives no suggestions unless overridden.
 */
package com.github.lansalio.ultrahost.utils.command.utils;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class CommandArgument {

    private final String name;
    private final String description;
    /**
     * Stays null, and consoleCommand stays false, until a subclass assigns them.
     */
    protected String permission;
    protected boolean consoleCommand;

    public CommandArgument(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isConsoleCommand() {
        return consoleCommand;
    }

    public String getUsage(String label) {
        // With label "host" and name "start", this gives "/host start".
        return '/' + label + ' ' + getName();
    }

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return Collections.emptyList();
    }
}

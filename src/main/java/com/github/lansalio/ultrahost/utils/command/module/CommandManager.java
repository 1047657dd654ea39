/*
 * Contract for registering a HostCommand with the server.
 */
package com.github.lansalio.ultrahost.utils.command.module;

import com.github.lansalio.ultrahost.commands.host.HostCommand;

public interface CommandManager {

    void registerCommand(HostCommand command);
}

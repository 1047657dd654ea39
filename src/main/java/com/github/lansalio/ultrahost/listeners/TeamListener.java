/*
 * Placeholder Bukkit event listener with no handlers registered yet.
 */
package com.github.lansalio.ultrahost.listeners;

import org.bukkit.event.Listener;

public class TeamListener implements Listener {
}

/*
 * Bukkit event fired by GameManager.newGame after a game has its arena, reward and hoster set,
 * carrying the command sender who started it and the new game.
 */
package com.github.lansalio.ultrahost.events;

import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HostStartEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    /**
     * Despite the name this is any CommandSender, so it can be the console.
     */
    private final CommandSender player;
    private final Game game;

    public HostStartEvent(CommandSender sender, Game game) {
        this.player = sender;
        this.game = game;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public CommandSender getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }
}

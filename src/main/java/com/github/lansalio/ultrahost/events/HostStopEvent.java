/*
 * Bukkit event fired by GameManager.stopGame, carrying the sender, the current game and a canceled
 * flag chosen by the caller.
 */
package com.github.lansalio.ultrahost.events;

import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HostStopEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    private final CommandSender player;
    private final Game game;
    /**
     * Only a plain value from the constructor; the class does not implement Cancellable, so
     * listeners cannot change it.
     */
    private final boolean canceled;

    public HostStopEvent(CommandSender sender, Game game, boolean canceled) {
        this.player = sender;
        this.game = game;
        this.canceled = canceled;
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

    public boolean isCanceled() {
        return canceled;
    }
}

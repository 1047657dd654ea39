/*
 * Bukkit event that carries a game player and the game together; it has no cancel state, so
 * listeners can only read the two values set at construction.
 */
package com.github.lansalio.ultrahost.events;

import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HostPlayerRollbackEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    private final GamePlayer gamePlayer;
    private final Game game;

    public HostPlayerRollbackEvent(GamePlayer gamePlayer, Game game) {
        this.gamePlayer = gamePlayer;
        this.game = game;
    }

    /**
     * Bukkit looks up this static method to register listeners, and it returns the same list as
     * getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public GamePlayer getGamePlayer() {
        return gamePlayer;
    }

    public Game getGame() {
        return game;
    }
}

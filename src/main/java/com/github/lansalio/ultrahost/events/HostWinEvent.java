/*
 * Bukkit event that pairs a game player with its game; both values are fixed at construction and
 * exposed read-only.
 */
package com.github.lansalio.ultrahost.events;

import com.github.lansalio.ultrahost.game.Game;
import com.github.lansalio.ultrahost.game.GamePlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HostWinEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    private final GamePlayer player;
    private final Game game;

    public HostWinEvent(GamePlayer player, Game game) {
        this.player = player;
        this.game = game;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    /**
     * Static lookup Bukkit needs for listener registration; it shares one list with getHandlers
     * across all instances.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public GamePlayer getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }
}

/*
 * Custom Bukkit event carrying the player asking to join and the game being joined. Bukkit needs
 * both the instance getHandlers and the static getHandlerList to return one shared HandlerList,
 * which holds the listeners registered for this event type.
 */
package com.github.lansalio.ultrahost.events;

import com.github.lansalio.ultrahost.game.Game;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HostJoinEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    private final Player player;
    private final Game game;

    public HostJoinEvent(Player player, Game game) {
        this.player = player;
        this.game = game;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public Player getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }
}

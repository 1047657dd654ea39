/*
 * Holds the base state of a hosted event, shared by the game manager, the commands and concrete
 * games such as v1s1. Name, display name and player limits are fixed at construction. Start time,
 * task id, arena, hoster, status and reward change as the event runs. Subclasses supply onStart
 * and onFailed.
 */
package com.github.lansalio.ultrahost.game;

import com.github.lansalio.ultrahost.arenas.Arena;

import java.util.ArrayList;

import org.bukkit.command.CommandSender;

public abstract class Game {

    private final String name;
    private final String displayName;
    private final int minPlayers;
    private final int maxPlayers;
    /**
     * Stored as a long although the constructor takes an int; v1s1 passes its configured start
     * time plus one.
     */
    private long startTime;
    /**
     * Scheduler task id; v1s1 cancels the task with this id when a round starts.
     */
    private int taskID;
    /**
     * Returned as the live list, so callers such as v1s1 add to it and remove from it directly.
     */
    private final ArrayList<GamePlayer> gamePlayers = new ArrayList<>();
    private Arena arena;
    private CommandSender hoster;
    /**
     * Every game starts OFFLINE until something sets another status.
     */
    private Status currentStatus = Status.OFFLINE;
    /**
     * Null until set; nothing here gives it a default.
     */
    private RewardTypes selectedReward;

    public Game(String name, String displayName, int minPlayers, int maxPlayers, int startTime) {
        this.name = name;
        this.displayName = displayName;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.startTime = startTime;
    }

    public abstract void onStart();

    public abstract void onFailed();

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public ArrayList<GamePlayer> getGamePlayers() {
        return gamePlayers;
    }

    public Arena getArena() {
        return arena;
    }

    public void setArena(Arena arena) {
        this.arena = arena;
    }

    public CommandSender getHoster() {
        return hoster;
    }

    public void setHoster(CommandSender hoster) {
        this.hoster = hoster;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(Status currentStatus) {
        this.currentStatus = currentStatus;
    }

    public RewardTypes getSelectedReward() {
        return selectedReward;
    }

    public void setSelectedReward(RewardTypes selectedReward) {
        this.selectedReward = selectedReward;
    }

    public enum Status {
        OFFLINE, STARTING, STARTED
    }

    public enum RewardTypes {
        NONE, ITEMS, RANDOM, DEFAULT
    }
}

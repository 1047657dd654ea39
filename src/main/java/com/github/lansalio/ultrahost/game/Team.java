/*
 * Holds one team's members, an opponent link and two optional bed locations. The pair constructor
 * also records the two players as playerA and playerB with separate elimination flags, while the
 * list constructor leaves both null, so those getters and flags only mean something for pair
 * teams. Beds and the opponent stay null until their setters run, which hasBed and hasHeadBed test
 * for the beds.
 */
package com.github.lansalio.ultrahost.game;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class Team {

    private final String name;

    private Team opponentTeam;
    private final GamePlayer playerA, playerB;
    /**
     * getTeamPlayers returns this list itself, so changes made by callers alter the team.
     */
    private final ArrayList<GamePlayer> teamPlayers = new ArrayList<>();
    private boolean playerAEliminated;

    private Location bed, headBed;
    private boolean playerBEliminated;

    public Team(String name, GamePlayer playerA, GamePlayer playerB) {
        this.name = name;
        this.playerA = playerA;
        this.playerB = playerB;
        this.playerAEliminated = false;
        this.playerBEliminated = false;

        // Passing the same player twice adds it to the list twice.
        teamPlayers.add(playerA);
        teamPlayers.add(playerB);
    }

    public Team(String name, List<GamePlayer> players) {
        this.name = name;
        this.playerA = null;
        this.playerB = null;
        this.playerAEliminated = false;
        this.playerBEliminated = false;

        // The elements are copied into this team's own list, so later changes to the given list do
        // not reach the team.
        teamPlayers.addAll(players);
    }

    public boolean hasBed() {
        return bed != null;
    }

    public boolean hasHeadBed() {
        return headBed != null;
    }

    public String getName() {
        return name;
    }

    public Team getOpponentTeam() {
        return opponentTeam;
    }

    public void setOpponentTeam(Team opponentTeam) {
        this.opponentTeam = opponentTeam;
    }

    public GamePlayer getPlayerA() {
        return playerA;
    }

    public GamePlayer getPlayerB() {
        return playerB;
    }

    public ArrayList<GamePlayer> getTeamPlayers() {
        return teamPlayers;
    }

    public boolean isPlayerAEliminated() {
        return playerAEliminated;
    }

    public void setPlayerAEliminated(boolean playerAEliminated) {
        this.playerAEliminated = playerAEliminated;
    }

    public Location getBed() {
        return bed;
    }

    public void setBed(Location bed) {
        this.bed = bed;
    }

    public Location getHeadBed() {
        return headBed;
    }

    public void setHeadBed(Location headBed) {
        this.headBed = headBed;
    }

    public boolean isPlayerBEliminated() {
        return playerBEliminated;
    }

    public void setPlayerBEliminated(boolean playerBEliminated) {
        this.playerBEliminated = playerBEliminated;
    }
}

/*
 * Holds a mutable list of teams, returned directly so callers change it in place.
 */
package com.github.lansalio.ultrahost.game;

import java.util.ArrayList;

public class TeamManager {

    private final ArrayList<Team> teams = new ArrayList<>();

    public ArrayList<Team> getTeams() {
        return teams;
    }
}

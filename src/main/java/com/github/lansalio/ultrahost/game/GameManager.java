/*
 * Holds at most one current game and builds new ones: newGame checks for a configured arena
 * matching the requested name, creates the matching game type, clears all teams, picks a random
 * matching arena and fires HostStartEvent. stopGame only fires HostStopEvent for the current game,
 * and getPlayer looks up a player within it. The game field stays set until newGame or setGame
 * replaces it, so isGameAvailable depends on those calls.
 */
package com.github.lansalio.ultrahost.game;

import com.github.lansalio.ultrahost.UltraHost;
import com.github.lansalio.ultrahost.arenas.Arena;
import com.github.lansalio.ultrahost.events.HostStartEvent;
import com.github.lansalio.ultrahost.events.HostStopEvent;
import com.github.lansalio.ultrahost.game.games.FFA;
import com.github.lansalio.ultrahost.game.games.FallIntoWater;
import com.github.lansalio.ultrahost.game.games.OITC;
import com.github.lansalio.ultrahost.game.games.Parkour;
import com.github.lansalio.ultrahost.game.games.Sumo;
import com.github.lansalio.ultrahost.game.games.v1s1;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GameManager {

    private Game game;

    /**
     * Any existing game is replaced without a check; HostStartCommand calls this only when
     * isGameAvailable is false.
     */
    public void newGame(String gameName, CommandSender player, Game.RewardTypes rewardTypes) {
        final List<Arena> valuesList = new ArrayList<>(UltraHost.getInstance().getArenaManager().getArenas().values());

        // Runs before the name is matched, so a name with no configured arena gets this message
        // even if it is not a known game.
        if (valuesList.stream().noneMatch(arena -> arena.getGameName().equalsIgnoreCase(gameName) && arena.isConfigured())) {
            player.sendMessage(Utils.PREFIX + Utils.translate("&cNo arenas found"));
            return;
        }

        if (gameName.equalsIgnoreCase("Sumo")) {
            this.game = new Sumo();
        } else if (gameName.equalsIgnoreCase("FFA")) {
            this.game = new FFA();
        } else if (gameName.equalsIgnoreCase("1v1")) {
            this.game = new v1s1();
        } else if (gameName.equalsIgnoreCase("Parkour")) {
            this.game = new Parkour();
        } else if (gameName.equalsIgnoreCase("FallIntoWater")) {
            this.game = new FallIntoWater();
        } else if (gameName.equalsIgnoreCase("OITC")) {
            this.game = new OITC();
        } else {
            player.sendMessage(ChatColor.RED + "Invalid game");
            return;
        }

        // Runs only after a valid game was created, so an invalid name leaves the teams and the
        // current game untouched.
        UltraHost.getInstance().getTeamManager().getTeams().clear();

        game.setSelectedReward(rewardTypes);
        // The count is taken over the same filter, and the earlier check guarantees it is at least
        // 1, so nextInt never gets zero; with three configured Sumo arenas it returns 0, 1 or 2 to
        // index the list.
        game.setArena(valuesList.stream()
                .filter(arena -> arena.getGameName().equalsIgnoreCase(gameName))
                .filter(Arena::isConfigured)
                .collect(Collectors.toList())
                .get(new Random().nextInt((int) valuesList.stream()
                        .filter(arena -> arena.getGameName().equalsIgnoreCase(gameName))
                        .filter(Arena::isConfigured)
                        .count())));

        game.setHoster(player);

        player.sendMessage(Utils.PREFIX + Utils.translate("&eThe &f" + game.getArena().getArenaName() + " &earena has been selected for this game."));

        Bukkit.getPluginManager().callEvent(new HostStartEvent(player, game));
    }

    public void stopGame(CommandSender sender, boolean canceled) {
        // The game field is not cleared here.
        Bukkit.getPluginManager().callEvent(new HostStopEvent(sender, game, canceled));
    }

    public GamePlayer getPlayer(Player player) {
        if (!isGameAvailable()) {
            return null;
        }
        for (GamePlayer gamePlayer : game.getGamePlayers()) {
            // Compares by reference, so the same Player object must be stored in the game player;
            // returns null when none matches.
            if (gamePlayer.getPlayer() == player) {
                return gamePlayer;
            }
        }
        return null;
    }

    /**
     * If the game variable is not null, then a game is available.
     *
     * @return A boolean value.
     */
    public boolean isGameAvailable() {
        return game != null;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }
}

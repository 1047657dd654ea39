/*
 * Keeps arenas in a name-keyed map and mirrors them to the ARENAS config under "Arenas.<name>".
 * The constructor rebuilds the map from config and passes true to each Arena only when all five
 * required keys are present. The location setters change an Arena in memory only; nothing reaches
 * disk until saveArena writes every field, copies the shared spawn into the arena and computes its
 * block set. createArena, deleteArena and setSpawn write and save the config at once.
 */
package com.github.lansalio.ultrahost.arenas;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.utils.Cuboid;
import com.github.lansalio.ultrahost.utils.ItemStackSerializer;
import com.github.lansalio.ultrahost.utils.LocationSerializer;
import com.github.lansalio.ultrahost.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ArenaManager {

    /**
     * Keys are arena names exactly as given, so lookups and removals are case-sensitive.
     */
    private final HashMap<String, Arena> arenas = new HashMap<>();

    public ArenaManager() {
        if (ConfigHandler.Configs.ARENAS.getConfig().getConfigurationSection("Arenas") != null) {
            ConfigHandler.Configs.ARENAS.getConfig().getConfigurationSection("Arenas").getKeys(false).forEach(arenaName -> {
                // "Arenas.spawn" holds the shared location written by setSpawn, not an arena, so
                // it is skipped whatever its case.
                if (!arenaName.equalsIgnoreCase("spawn")) {
                    if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".preSpawn") &&
                            ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".topLocation") &&
                            ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".bottomLocation") &&
                            ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".locations") && ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".spectatorSpawn")) {
                        arenas.put(arenaName, new Arena(arenaName, ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".game"), true));
                    } else {
                        // Incomplete arenas are still registered, so they can be fetched by name,
                        // completed and saved later.
                        arenas.put(arenaName, new Arena(arenaName, ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".game"), false));
                        Bukkit.getConsoleSender().sendMessage(Utils.PREFIX + Utils.translate("&cThe &f" + arenaName + " &carena is misconfigured"));
                    }
                }
            });

            // A lambda can only capture effectively final locals, so the count lives in a mutable
            // holder.
            AtomicInteger arenaCount = new AtomicInteger();
            getArenas().forEach((k, v) -> {
                if (v.isConfigured())
                    arenaCount.getAndIncrement();
            });

            // The plural is used only when the count is above one, so zero loaded arenas reads "0
            // arena".
            Bukkit.getConsoleSender().sendMessage(Utils.PREFIX + Utils.translate("&bSuccessfully loaded &f" + arenaCount.get() + (arenaCount.get() > 1 ? " &barenas" : " &barena")));
        }
    }

    public void createArena(String arenaName, String gameName) {
        // Only the game name is persisted here, so after a restart this arena loads as
        // misconfigured until saveArena succeeds.
        Arena arena = new Arena(arenaName, gameName, false);
        arenas.put(arenaName, arena);
        ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arenaName + ".game", gameName);
        ConfigHandler.Configs.ARENAS.saveConfig();
    }

    public void deleteArena(String arenaName) {
        arenas.remove(arenaName);
        // Setting the arena's path to null drops its whole subtree, including kits and locations.
        ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arenaName, null);
        ConfigHandler.Configs.ARENAS.saveConfig();
    }

    public void setTopLocation(Arena arena, Location location) {
        arena.setTop(location);
    }

    public void setBotLocation(Arena arena, Location location) {
        arena.setBot(location);
    }

    public void setPreSpawn(Arena arena, Location location) {
        arena.setPreSpawn(location);
    }

    public void setSpectatorSpawn(Arena arena, Location location) {
        arena.setSpectatorSpawn(location);
    }

    public void setSpawn(Location location) {
        ConfigHandler.Configs.ARENAS.getConfig().set("Arenas.spawn", LocationSerializer.serialize(location));
        ConfigHandler.Configs.ARENAS.saveConfig();
    }

    public void addLocations(Arena arena, String type, Location location) {
        // A second location with the same type replaces the first.
        arena.getLocations().put(type, location);
    }

    public void saveArena(Arena arena) {
        // If any corner, spawn or location is missing, nothing is written or marked, and the
        // caller gets no signal.
        if (arena.getTop() != null && arena.getBot() != null && arena.getPreSpawn() != null && arena.getSpectatorSpawn() != null && !arena.getLocations().isEmpty()) {
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".kits", ItemStackSerializer.serialize(arena.getKits()));
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".preSpawn", LocationSerializer.serialize(arena.getPreSpawn()));
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".topLocation", LocationSerializer.serialize(arena.getTop()));
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".bottomLocation", LocationSerializer.serialize(arena.getBot()));
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".locations", LocationSerializer.serialize(arena.getLocations()));
            ConfigHandler.Configs.ARENAS.getConfig().set("Arenas." + arena.getArenaName() + ".spectatorSpawn", LocationSerializer.serialize(arena.getSpectatorSpawn()));
            ConfigHandler.Configs.ARENAS.saveConfig();

            // The shared spawn is read back from config, so setSpawn must have been called for the
            // arena to get a spawn.
            arena.setSpawn(LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas.spawn")));

            if (arena.getTop() != null && arena.getBot() != null) {
                arena.setConfigured(true);
                // The two corners define a Cuboid, and its blocks are stored on the arena.
                arena.setArenaBlocks(new Cuboid(arena.getTop(), arena.getBot()).getBlocks());
            }
        }
    }

    /**
     * Returns null for unknown names instead of throwing.
     */
    public Arena getArena(String arenaName) {
        if (arenas.containsKey(arenaName)) {
            return arenas.get(arenaName);
        }
        return null;
    }

    public HashMap<String, Arena> getArenas() {
        return arenas;
    }

}

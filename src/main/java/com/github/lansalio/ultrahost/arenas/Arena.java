/*
 * Holds one arena's setup, loaded from the arenas config when it is built: its spawn points, its
 * bounding corners and the blocks between them, named locations and kits. Each value is read from
 * the "Arenas.<arenaName>" section only if that key is set, so an unconfigured value stays null or
 * keeps its empty default. The setters change only this object in memory; nothing here writes back
 * to the config.
 */
package com.github.lansalio.ultrahost.arenas;

import com.github.lansalio.ultrahost.ConfigHandler;
import com.github.lansalio.ultrahost.arenas.kits.Kit;
import com.github.lansalio.ultrahost.utils.Cuboid;
import com.github.lansalio.ultrahost.utils.ItemStackSerializer;
import com.github.lansalio.ultrahost.utils.LocationSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Arena {

    private final String arenaName;
    private final String gameName;
    private World world;
    private Location preSpawn;
    private Location top;
    private Location bot;
    private Location spawn;
    private Location spectatorSpawn;
    private boolean hasKit;
    /**
     * Stays an empty list unless both corner locations were found in the config.
     */
    private List<Block> arenaBlocks = new ArrayList<>();
    private HashMap<String, Kit> kits = new HashMap<>();
    private HashMap<String, Location> locations = new HashMap<>();
    private boolean configured;

    /**
     * For an arena named "desert", the keys read are "Arenas.desert.preSpawn",
     * "Arenas.desert.topLocation" and so on.
     */
    public Arena(String arenaName, String gameName, boolean configured) {
        this.arenaName = arenaName;
        this.gameName = gameName;
        this.configured = configured;
        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".preSpawn"))
            this.preSpawn = LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".preSpawn"));

        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".topLocation"))
            this.top = LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".topLocation"));

        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".bottomLocation"))
            this.bot = LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".bottomLocation"));

        // The blocks are computed only when both corners exist. The world is taken from the first
        // block, so this step depends on the cuboid yielding at least one block.
        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".topLocation") && ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".bottomLocation")) {
            this.arenaBlocks = new Cuboid(top, bot).getBlocks();
            this.world = arenaBlocks.get(0).getWorld();
        }

        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".locations"))
            this.locations = LocationSerializer.deserializeHashMap(ConfigHandler.Configs.ARENAS.getConfig().getStringList("Arenas." + arenaName + ".locations"));

        // Unlike the other values, spawn comes from the shared key "Arenas.spawn", so every arena
        // loaded from the same config gets the same spawn.
        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas.spawn"))
            this.spawn = LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas.spawn"));

        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".spectatorSpawn"))
            this.spectatorSpawn = LocationSerializer.deserialize(ConfigHandler.Configs.ARENAS.getConfig().getString("Arenas." + arenaName + ".spectatorSpawn"));

        // hasKit ends true only when the kits key is set and yields at least one kit; a set key
        // that yields an empty map leaves it at its default of false.
        if (ConfigHandler.Configs.ARENAS.getConfig().isSet("Arenas." + arenaName + ".kits")) {
            kits = ItemStackSerializer.deserializeKits(ConfigHandler.Configs.ARENAS.getConfig().getStringList("Arenas." + arenaName + ".kits"));
            if (kits.size() > 0)
                this.hasKit = true;
        } else {
            this.hasKit = false;
        }

    }

    public String getArenaName() {
        return arenaName;
    }

    public String getGameName() {
        return gameName;
    }

    public World getWorld() {
        return world;
    }

    public Location getPreSpawn() {
        return preSpawn;
    }

    public void setPreSpawn(Location preSpawn) {
        this.preSpawn = preSpawn;
    }

    public Location getTop() {
        return top;
    }

    /**
     * Changing a corner does not recompute arenaBlocks or world; those keep the values computed in
     * the constructor until setArenaBlocks is called.
     */
    public void setTop(Location top) {
        this.top = top;
    }

    public Location getBot() {
        return bot;
    }

    public void setBot(Location bot) {
        this.bot = bot;
    }

    public Location getSpawn() {
        return spawn;
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    public Location getSpectatorSpawn() {
        return spectatorSpawn;
    }

    public void setSpectatorSpawn(Location spectatorSpawn) {
        this.spectatorSpawn = spectatorSpawn;
    }

    public boolean isHasKit() {
        return hasKit;
    }

    public void setHasKit(boolean hasKit) {
        this.hasKit = hasKit;
    }

    public List<Block> getArenaBlocks() {
        return arenaBlocks;
    }

    public void setArenaBlocks(List<Block> arenaBlocks) {
        this.arenaBlocks = arenaBlocks;
    }

    /**
     * Returns the live map, so changes made by callers affect this arena but do not update hasKit.
     */
    public HashMap<String, Kit> getKits() {
        return kits;
    }

    public HashMap<String, Location> getLocations() {
        return locations;
    }

    public void setLocations(HashMap<String, Location> locations) {
        this.locations = locations;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

}

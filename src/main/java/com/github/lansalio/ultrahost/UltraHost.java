/*
 * Bootstraps the plugin: onEnable publishes the running plugin through a static instance, builds
 * the config handler, then creates the managers, event listeners and commands in that order, and
 * logs the server's version. Other classes can reach every manager and listener through
 * getInstance() and the getters here. onDisable clears the static reference, so getInstance()
 * returns null after shutdown.
 */
package com.github.lansalio.ultrahost;

import com.github.lansalio.ultrahost.arenas.ArenaManager;
import com.github.lansalio.ultrahost.arenas.kits.KitManager;
import com.github.lansalio.ultrahost.commands.host.HostCommand;
import com.github.lansalio.ultrahost.game.GameManager;
import com.github.lansalio.ultrahost.game.TeamManager;
import com.github.lansalio.ultrahost.listeners.ArenaListener;
import com.github.lansalio.ultrahost.listeners.ConfigListener;
import com.github.lansalio.ultrahost.listeners.GlobalGameListener;
import com.github.lansalio.ultrahost.listeners.InventoryListener;
import com.github.lansalio.ultrahost.listeners.TeamListener;
import com.github.lansalio.ultrahost.utils.PlayerUtils;
import com.github.lansalio.ultrahost.utils.Utils;
import com.github.lansalio.ultrahost.utils.command.module.CommandManager;
import com.github.lansalio.ultrahost.utils.command.module.SimpleCommandManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class UltraHost extends JavaPlugin {

    /**
     * Static handle set at the start of onEnable and cleared in onDisable; getInstance() returns
     * null outside that window.
     */
    public static UltraHost instance;

    public GameManager gameManager;
    private ConfigListener configListener;
    private InventoryListener inventoryListener;
    private GlobalGameListener globalGameListener;
    private ArenaManager arenaManager;
    private TeamManager teamManager;
    private CommandManager commandManager;
    private KitManager kitManager;
    private PlayerUtils playerUtils;

    /**
     * Order matters: registerManagers must run before registerCommands, because registerCommands
     * calls commandManager, which is null until registerManagers assigns it.
     */
    public void onEnable() {
        setInstance(this);

        new ConfigHandler(this);

        registerManagers();
        registerListeners();
        registerCommands();

        // Only the part of the Bukkit version string before the first dash is shown, so
        // "1.8.8-R0.1-SNAPSHOT" prints as "1.8.8".
        Bukkit.getConsoleSender().sendMessage(Utils.PREFIX + Utils.translate("&bDetected Server Version&7: &f" + Bukkit.getServer().getBukkitVersion().split("-")[0]));
    }

    @Override
    public void onDisable() {
        setInstance(null);
    }

    /**
     * Only three of the listeners are kept in fields so their getters can return them;
     * ArenaListener and TeamListener are registered without being stored.
     */
    private void registerListeners() {
        PluginManager register = Bukkit.getPluginManager();
        register.registerEvents(new ArenaListener(), this);
        register.registerEvents(configListener = new ConfigListener(), this);
        register.registerEvents(inventoryListener = new InventoryListener(), this);
        register.registerEvents(globalGameListener = new GlobalGameListener(), this);
        register.registerEvents(new TeamListener(), this);
    }

    private void registerCommands() {
        commandManager.registerCommand(new HostCommand());
    }

    /**
     * Creates one instance of each manager per enable; the getters return these same objects until
     * the next enable replaces them.
     */
    private void registerManagers() {
        gameManager = new GameManager();
        arenaManager = new ArenaManager();
        kitManager = new KitManager();
        teamManager = new TeamManager();
        commandManager = new SimpleCommandManager(this);
        playerUtils = new PlayerUtils();
    }

    public static UltraHost getInstance() {
        return instance;
    }

    public static void setInstance(UltraHost instance) {
        UltraHost.instance = instance;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public ConfigListener getConfigListener() {
        return configListener;
    }

    public InventoryListener getInventoryListener() {
        return inventoryListener;
    }

    public GlobalGameListener getGlobalGameListener() {
        return globalGameListener;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public PlayerUtils getPlayerUtils() {
        return playerUtils;
    }
}

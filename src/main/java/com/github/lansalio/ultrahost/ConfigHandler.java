/*
 * Loads each plugin YAML file once and hands it out through the Configs enum. The constructor
 * stores the plugin in a static field before loading, because every constant reads its data folder
 * and resources from it. It must therefore run before any getConfig call, including the command
 * constructors that read LANG.
 */
package com.github.lansalio.ultrahost;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigHandler {

    private static UltraHost plugin;

    public ConfigHandler(UltraHost plugin) {
        ConfigHandler.plugin = plugin;
        for (Configs config : Configs.values()) {
            config.load();
        }
    }

    public enum Configs {
        CONFIG("config.yml"),
        LANG("lang.yml"),
        ARENAS("arenas.yml"),
        INVENTORYS("inventories.yml"),
        REWARDS("rewards.yml");

        private final String fileName;
        private File file;
        private FileConfiguration config;

        Configs(String fileName) {
            this.fileName = fileName;
        }

        private void load() {
            file = new File(plugin.getDataFolder(), fileName);
            // A missing file is first copied from the bundled resource of the same name; false
            // keeps an existing file untouched.
            if (!file.exists()) {
                plugin.saveResource(fileName, false);
            }
            // config.yml is the plugin's own configuration, so every reader sees one object
            config = this == CONFIG ? null : YamlConfiguration.loadConfiguration(file);
        }

        public FileConfiguration getConfig() {
            return this == CONFIG ? plugin.getConfig() : config;
        }

        public void saveConfig() {
            if (this == CONFIG) {
                plugin.saveConfig();
                return;
            }
            try {
                config.save(file);
            } catch (IOException e) {
                // A failed write only prints the stack trace, and the caller is not told.
                e.printStackTrace();
            }
        }
    }
}

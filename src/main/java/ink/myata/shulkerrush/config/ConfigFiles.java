/*
 * Loads the shop and upgrade YAML files from fixed paths in the plugin's data folder. loadAll must
 * run first: it copies the bundled default only for a file that is missing, then parses both.
 * reloadAll re-parses the files on disk and replaces both objects, so a reference kept from an
 * earlier shop() or upgrades() call goes stale.
 */
package ink.myata.shulkerrush.config;

import ink.myata.shulkerrush.ShulkerRushPlugin;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/** shop.yml и upgrades.yml из папки плагина (config.yml — через getConfig()). */
public class ConfigFiles {

    private final ShulkerRushPlugin plugin;
    private final File shopFile;
    private final File upgradesFile;
    /**
     * Null until loadAll or reloadAll has run.
     */
    private YamlConfiguration shop;
    private YamlConfiguration upgrades;

    public ConfigFiles(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
        this.shopFile = new File(plugin.getDataFolder(), "shop.yml");
        this.upgradesFile = new File(plugin.getDataFolder(), "upgrades.yml");
    }

    public YamlConfiguration shop() { return shop; }
    public YamlConfiguration upgrades() { return upgrades; }

    /** Existing files are kept, so an admin's edits survive restarts. */
    public void loadAll() {
        if (!shopFile.exists()) plugin.saveResource("shop.yml", false);
        if (!upgradesFile.exists()) plugin.saveResource("upgrades.yml", false);
        reloadAll();
    }

    public void reloadAll() {
        shop = YamlConfiguration.loadConfiguration(shopFile);
        upgrades = YamlConfiguration.loadConfiguration(upgradesFile);
    }
}

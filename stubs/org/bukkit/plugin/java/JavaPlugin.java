package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper API: the base of a plug-in, described by the plugin.yml beside its classes; its data
 * folder is plugins/&lt;name&gt; under the server folder.
 */
public abstract class JavaPlugin {

    private final Server server = Bukkit.getServer();
    private final String name;
    private final File dataFolder;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private YamlConfiguration config;

    protected JavaPlugin() {
        Map<String, Object> desc;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found");
            desc = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        name = String.valueOf(desc.get("name"));
        dataFolder = new File(server.getWorldContainer(), "plugins" + File.separator + name);
        logger = Logger.getLogger(name);
        if (desc.get("commands") instanceof Map<?, ?> cmds) {
            for (Object c : cmds.keySet()) commands.put(String.valueOf(c), new PluginCommand(String.valueOf(c)));
        }
    }

    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Paper, this attaches no defaults from the jar's config.yml to the loaded
     * configuration.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file of the plug-in's jar into the data folder; an existing one is kept unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is skipped silently here, where Paper logs a warning that it already
        // exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + ": " + e.getMessage());
        }
    }
}

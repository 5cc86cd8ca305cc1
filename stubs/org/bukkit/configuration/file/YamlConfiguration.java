package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for the Paper API: a root configuration section read from and written to a YAML file
 * with SnakeYAML.
 */
public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() {}

    /** A missing, unreadable or malformed file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration y = new YamlConfiguration();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // Nested maps become sections through set; lists (including lists of maps) stay as loaded.
            if (new Yaml(new SafeConstructor(new LoaderOptions())).load(r) instanceof Map<?, ?> m)
                m.forEach((k, v) -> y.set(String.valueOf(k), v));
        } catch (IOException | YAMLException ignored) {}
        return y;
    }

    /** Block-style UTF-8 YAML in key order; creates the parent folders first. */
    public void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(o).dump(plain(this), w);
        }
    }
}

package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Paper API: an ordered tree of keys to values. A nested section is itself a
 * ConfigurationSection, and paths are dotted ("game.respawn-ticks").
 */
public class ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Follows a dotted path through nested sections; null when any step is missing. */
    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) { return getString(path, null); }

    /** Scalars only: a section, list or map (or a missing key) gives def. */
    public String getString(String path, String def) {
        Object o = get(path);
        return o == null || o instanceof ConfigurationSection || o instanceof Iterable || o instanceof Map ? def : String.valueOf(o);
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return getDouble(path, 0D); }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** Numbers are truncated to int, strings parsed; anything else is skipped. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) try { out.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {}
        }
        return out;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof String || o instanceof Number) out.add(String.valueOf(o));
        return out;
    }

    /** Entries that are maps (or sections, given back as plain maps); the rest are skipped. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) {
            if (o instanceof Map<?, ?> m) out.add(m);
            else if (o instanceof ConfigurationSection s) out.add((Map<?, ?>) plain(s));
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** Insertion order; deep adds the dotted paths of every descendant after its parent. */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            out.add(k);
            if (deep && v instanceof ConfigurationSection s) for (String sub : s.getKeys(true)) out.add(k + "." + sub);
        });
        return out;
    }

    /** Creates missing intermediate sections (replacing non-section values); null removes the key. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection s;
            if (map.get(head) instanceof ConfigurationSection cs) s = cs;
            else if (value == null) return;
            else map.put(head, s = new ConfigurationSection());
            s.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            ConfigurationSection s = createSection(path);
            m.forEach((k, v) -> s.set(String.valueOf(k), v));
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection s = new ConfigurationSection();
        set(path, s);
        return s;
    }

    /** Turns sections back into nested LinkedHashMaps, also inside lists and maps. */
    protected static Object plain(Object o) {
        if (o instanceof ConfigurationSection s) {
            Map<String, Object> m = new LinkedHashMap<>();
            s.map.forEach((k, v) -> m.put(k, plain(v)));
            return m;
        }
        if (o instanceof Map<?, ?> mm) {
            Map<Object, Object> m = new LinkedHashMap<>();
            mm.forEach((k, v) -> m.put(k, plain(v)));
            return m;
        }
        if (o instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object e : l) out.add(plain(e));
            return out;
        }
        return o;
    }
}

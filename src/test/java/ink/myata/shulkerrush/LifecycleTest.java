/*
 * Checks the plug-in's enable and disable cycle. Enabling writes config.yml, shop.yml and
 * upgrades.yml into the data folder. Disabling during a running game puts both players back in
 * survival in the world named "world". Enabling again reloads arena "a" from disk, and its
 * validate then returns null.
 */
package ink.myata.shulkerrush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    @Test
    void enableWritesDefaultsAndLoadsArenasDisableStopsGames() throws Exception {
        File data = plugin.getDataFolder();
        for (String f : new String[] {"config.yml", "shop.yml", "upgrades.yml"}) assertTrue(new File(data, f).isFile(), f);
        Player admin = op("Admin");
        arena(admin);
        var players = startGame();

        server.disablePlugin();
        for (Player p : players) {
            assertEquals(GameMode.SURVIVAL, p.getGameMode());
            assertEquals("world", p.getWorld().getName());
        }
        plugin = (ShulkerRushPlugin) server.enablePlugin();
        assertNotNull(plugin.arenas().get("a"));
        assertEquals(null, plugin.arenas().get("a").validate());
    }
}

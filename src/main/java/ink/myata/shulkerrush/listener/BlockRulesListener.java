package ink.myata.shulkerrush.listener;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Карта арены с активной игрой защищена: ломать можно только блоки, поставленные игроками. Миры без
 * активной игры не трогаем, чтобы админ мог строить карту.
 */
public class BlockRulesListener implements Listener {

    private final ShulkerRushPlugin plugin;

    public BlockRulesListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        GameInstance game = plugin.arenas().byWorld(event.getBlock().getWorld());
        if (game == null) return;
        if (game.isRunning() && game.isPlaying(event.getPlayer())) game.markPlaced(event.getBlock());
        else event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        GameInstance game = plugin.arenas().byWorld(event.getBlock().getWorld());
        // A crystal mined by a player reaches here already cancelled by CrystalListener.
        if (game == null) return;
        if (game.isRunning() && game.isPlaying(event.getPlayer()) && game.removePlaced(event.getBlock())) return;
        event.setCancelled(true);
    }
}

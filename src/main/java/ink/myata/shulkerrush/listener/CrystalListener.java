/*
 * Turns a playing participant's break of a registered crystal point into amethyst shards. Once the
 * location is a crystal point the event is cancelled, so the block stays in place and grows again.
 * The shard count comes from the game's crystal tracker.
 */
package ink.myata.shulkerrush.listener;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.game.GameInstance;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/** Добыча кристаллов: сломанный бутон даёт осколки аметиста и начинает расти заново. */
public class CrystalListener implements Listener {

    private final ShulkerRushPlugin plugin;

    public CrystalListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        Player p = event.getPlayer();
        GameInstance game = plugin.arenas().byPlayer(p);
        // Spectators, lobby players and arenas without crystals fall through to the ordinary block
        // rules.
        if (game == null || !game.isRunning() || !game.isPlaying(p) || game.crystals() == null) return;
        if (!game.crystals().isCrystalPoint(event.getBlock().getLocation())) return;
        event.setCancelled(true);
        int shards = game.crystals().mine(event.getBlock().getLocation());
        // A count of zero or less gives nothing, but the break stays cancelled.
        if (shards <= 0) return;
        // Shards that do not fit are dropped at the player's feet.
        p.getInventory().addItem(new ItemStack(Material.AMETHYST_SHARD, shards)).values()
                .forEach(item -> p.getWorld().dropItemNaturally(p.getLocation(), item));
    }
}

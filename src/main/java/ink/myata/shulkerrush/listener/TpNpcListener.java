/*
 * Handles right-clicks on villagers tagged with the "tp" role: once the player is confirmed to be
 * playing in that villager's running arena, it charges one soul and teleports them to their team's
 * spawn. It checks the spawn before charging, so a missing spawn never costs a soul.
 */
package ink.myata.shulkerrush.listener;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.shop.NpcManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/** Teleport NPC: pay 1 soul to warp to your team's base. */
public class TpNpcListener implements Listener {

    private final ShulkerRushPlugin plugin;

    public TpNpcListener(ShulkerRushPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(PlayerInteractEntityEvent event) {
        // Bukkit fires this event once per hand, so only the main-hand event is handled to avoid
        // charging twice per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof Villager v)) return;
        if (!"tp".equals(NpcManager.roleOf(plugin, v))) return;
        // The event is cancelled before any game check, so a tagged villager never opens its
        // normal interaction, even for players outside a match.
        event.setCancelled(true);

        GameInstance game = plugin.arenas().byName(NpcManager.arenaOf(plugin, v));
        Player p = event.getPlayer();
        if (game == null || !game.isRunning() || !game.isPlaying(p)) return;

        TeamColor t = game.teamOf(p);
        // A player with no team and a team without a configured spawn both end up with a null base
        // and get the same message.
        Location base = t == null ? null : game.def().teamSpawns().get(t);
        if (base == null) {
            p.sendMessage(Component.text("Нет точки спавна твоей команды.", NamedTextColor.RED));
            return;
        }
        // The spawn is checked first so a soul is only taken when a teleport can follow; a false
        // result here means nothing was charged.
        if (!game.takeSouls(p.getUniqueId(), 1)) {
            p.sendMessage(Component.text("Нужна 1 душа (есть " + game.souls(p.getUniqueId()) + ").",
                    NamedTextColor.RED));
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }
        p.teleport(base);
        p.playSound(base, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.2f);
        p.sendMessage(Component.text("Телепорт на базу! (-1 душа)", NamedTextColor.AQUA));
    }
}

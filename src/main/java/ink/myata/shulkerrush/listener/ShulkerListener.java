/*
 * Runs each team's shulker through a game: damage, pick-up, re-placement and return to base. Every
 * damage event on a team shulker is cancelled, and an enemy player's hit lowers shulkerHp by one.
 * The tagged picker removes the entity and hands over a carried box, and placing that box spawns
 * the shulker at the block. A carrier who switches to spectator or quits loses every box, and the
 * shulker respawns at the team's configured point. The state shared between these steps is
 * TeamData's shulker, shulkerCarried and shulkerHp.
 */
package ink.myata.shulkerrush.listener;

import ink.myata.shulkerrush.ShulkerRushPlugin;
import ink.myata.shulkerrush.arena.TeamColor;
import ink.myata.shulkerrush.game.GameInstance;
import ink.myata.shulkerrush.game.TeamData;
import ink.myata.shulkerrush.util.Items;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;

/** Шалкер команды: удары врагов снимают сердца, захват шалкера и перенос его в другое место. */
public class ShulkerListener implements Listener {

    private final ShulkerRushPlugin plugin;

    public ShulkerListener(ShulkerRushPlugin plugin) { this.plugin = plugin; }

    /** A team's shulker takes no vanilla damage; an enemy's hit in a running game takes one heart. */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Shulker s)) return;
        GameInstance game = plugin.arenas().byWorld(s.getWorld());
        TeamData d = game == null ? null : game.teamOfShulker(s);
        if (d == null) return;
        // Cancelled before any attacker check, so fall damage, mobs and even an enemy's arrow
        // (whose damager is the arrow, not a Player) never hurt it; only the heart counter below
        // can.
        event.setCancelled(true);
        if (!(event instanceof EntityDamageByEntityEvent byEntity) || !(byEntity.getDamager() instanceof Player hitter)) return;
        if (!game.isRunning() || !game.isPlaying(hitter)) return;
        // A teammate's hit only gets a warning and costs no heart.
        if (game.teamOf(hitter) == d.team) {
            hitter.sendMessage(Component.text("Это шалкер твоей команды — защищай его!", NamedTextColor.RED));
            return;
        }
        // Starting from the seven hearts of a fresh shulker, the seventh enemy hit takes shulkerHp
        // to 0 and destroys it; Math.max keeps the broadcast from showing a negative count.
        d.shulkerHp--;
        game.updateShulkerName(d);
        game.broadcastTeam(d, Component.text("Ваш шалкер атакован! Осталось ❤" + Math.max(0, d.shulkerHp), NamedTextColor.RED));
        if (d.shulkerHp <= 0) {
            // The shulkers stat goes to whoever lands the final hit.
            plugin.stats().increment(hitter.getUniqueId(), hitter.getName(), "shulkers");
            game.onShulkerDestroyed(d);
        }
    }

    /** Right-click with the picker takes up your own team's shulker. */
    @EventHandler
    public void onPick(PlayerInteractEntityEvent event) {
        // The interact event fires once per hand, so only the main-hand call is handled.
        if (event.getHand() != EquipmentSlot.HAND || !(event.getRightClicked() instanceof Shulker s)) return;
        Player p = event.getPlayer();
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (!Items.hasTag(hand, "shulker_picker")) return;
        GameInstance game = plugin.arenas().byPlayer(p);
        TeamData d = game == null ? null : game.teamOfShulker(s);
        if (d == null || !game.isRunning() || !game.isPlaying(p)) return;
        // Cancelled for enemies too, so the click never reaches vanilla interaction.
        event.setCancelled(true);
        if (game.teamOf(p) != d.team) {
            p.sendMessage(Component.text("Забрать можно только шалкера своей команды.", NamedTextColor.RED));
            return;
        }
        // While carried the team has no live shulker entity, so onDamage finds nothing to hit.
        s.remove();
        d.shulker = null;
        d.shulkerCarried = true;
        // Exactly one picker is used up per pick-up.
        hand.setAmount(hand.getAmount() - 1);
        p.getInventory().addItem(Items.carriedShulker(d));
        p.playSound(p.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);
        game.broadcastTeam(d, Component.text(p.getName() + " несёт шалкера команды!", d.team.color));
    }

    /** Placing the carried box puts the shulker there instead of a block. */
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (!Items.hasTag(event.getItemInHand(), "team_shulker")) return;
        // Cancelled first, so the box never becomes a block in the world, even when the placement
        // is refused below.
        event.setCancelled(true);
        Player p = event.getPlayer();
        GameInstance game = plugin.arenas().byPlayer(p);
        // The team comes from the box's persistent "shulker_team" tag, not from the placer's team.
        String team = event.getItemInHand().getItemMeta().getPersistentDataContainer().get(Items.key("shulker_team"), PersistentDataType.STRING);
        TeamData d = game == null ? null : game.data(TeamColor.byName(team));
        // A box for a team that isn't carrying its shulker does nothing and stays in hand.
        if (d == null || !d.shulkerCarried) return;
        // Every tagged box is cleared, not only the one being placed.
        takeBoxes(p.getInventory());
        game.spawnShulker(d, event.getBlock().getLocation());
        game.broadcastTeam(d, Component.text("Шалкер команды перенесён.", d.team.color));
    }

    /** The carried box can't be dropped. */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (Items.hasTag(event.getItemDrop().getItemStack(), "team_shulker")) event.setCancelled(true);
    }

    /** A carrier who dies or is out of the game (both put them in spectator mode) gives the shulker back. */
    @EventHandler
    public void onSpectate(PlayerGameModeChangeEvent event) {
        // Dying and being eliminated both switch to spectator, so one handler covers both.
        if (event.getNewGameMode() == GameMode.SPECTATOR) returnCarried(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { returnCarried(event.getPlayer()); }

    private void returnCarried(Player p) {
        // By world: a player leaving the game is already unbound from it when put in spectator mode.
        GameInstance game = plugin.arenas().byWorld(p.getWorld());
        TeamData d = game == null ? null : game.data(game.teamOf(p));
        // Respawns only when boxes were actually found, so a teammate who isn't carrying doesn't
        // respawn the shulker when they die or quit.
        if (d == null || !d.shulkerCarried || !takeBoxes(p.getInventory())) return;
        // It goes back to the arena's configured point for the team, not to where it was picked
        // up.
        game.spawnShulker(d, game.def().shulkerPoints().get(d.team));
        game.broadcastTeam(d, Component.text("Шалкер команды вернулся на базу.", d.team.color));
    }

    /** Removes the carried boxes; true if there were any. */
    private static boolean takeBoxes(PlayerInventory inv) {
        boolean had = false;
        // Checks every slot index rather than stopping at the first box.
        for (int i = 0; i < inv.getSize(); i++) {
            if (Items.hasTag(inv.getItem(i), "team_shulker")) { inv.setItem(i, null); had = true; }
        }
        return had;
    }
}

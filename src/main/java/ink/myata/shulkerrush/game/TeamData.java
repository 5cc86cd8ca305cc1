/*
 * Mutable runtime state for one team: member ids, its shulker entity, carry and death flags,
 * health that starts full, and upgrade levels that start at 0. SpawnerTask reads spawnerLevel to
 * pick a drop interval.
 */
package ink.myata.shulkerrush.game;

import ink.myata.shulkerrush.arena.TeamColor;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Shulker;

/** Per-team runtime state. */
public class TeamData {
    public final TeamColor team;
    public final Set<UUID> members = new HashSet<>();
    public Shulker shulker;
    public boolean shulkerCarried = false;
    public int shulkerHp;
    public int shulkerMaxHp;
    public boolean shulkerDead = false;
    public int swordLevel = 0;
    public int armorLevel = 0;
    public int spawnerLevel = 0;
    public int shulkerLevel = 0;

    public TeamData(TeamColor team, int maxHp) {
        this.team = team;
        this.shulkerMaxHp = maxHp;
        this.shulkerHp = maxHp;
    }
}

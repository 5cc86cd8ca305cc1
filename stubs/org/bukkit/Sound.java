package org.bukkit;

/** Stand-in for the Paper API: the sounds the plug-in plays. */
public enum Sound {
    ENTITY_ITEM_PICKUP, BLOCK_NOTE_BLOCK_HAT, ENTITY_WITHER_DEATH, ENTITY_VILLAGER_NO,
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_ANVIL_USE, ENTITY_ENDERMAN_TELEPORT
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_BASS, BLOCK_BELL_USE, ENTITY_PLAYER_LEVELUP,
    ENTITY_LIGHTNING_BOLT_THUNDER, ENTITY_IRON_GOLEM_HURT
}

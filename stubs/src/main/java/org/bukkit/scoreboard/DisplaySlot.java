// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.scoreboard;

/**
 * Bukkit also has BELOW_NAME and PLAYER_LIST.
 */
public enum DisplaySlot {
    SIDEBAR
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.boss;

/**
 * Bukkit also has PINK, BLUE, PURPLE and WHITE.
 */
public enum BarColor {
    GREEN, YELLOW, RED
}

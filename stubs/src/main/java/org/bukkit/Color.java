// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

/**
 * An enum here; Bukkit's Color is a class of RGB values.
 */
public enum Color {
    RED, YELLOW, BLUE, ORANGE
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.entity;

/**
 * No methods here, unlike Bukkit's Entity.
 */
public interface Entity {
}

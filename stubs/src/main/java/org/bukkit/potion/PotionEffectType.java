// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.potion;

/**
 * An enum here; Bukkit's PotionEffectType is a class.
 */
public enum PotionEffectType {
    BLINDNESS, SLOWNESS, NIGHT_VISION, SPEED
}

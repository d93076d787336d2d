// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.event;

public interface Listener {
}

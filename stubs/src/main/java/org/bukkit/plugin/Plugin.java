// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.plugin;

import org.bukkit.Server;

/**
 * Only getServer here, unlike Bukkit's Plugin.
 */
public interface Plugin {
    Server getServer();
}

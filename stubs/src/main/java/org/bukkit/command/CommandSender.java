// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.command;

/**
 * Only sendMessage here, unlike Bukkit's CommandSender.
 */
public interface CommandSender {
    void sendMessage(String message);
}

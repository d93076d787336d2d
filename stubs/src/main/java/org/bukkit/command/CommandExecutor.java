// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

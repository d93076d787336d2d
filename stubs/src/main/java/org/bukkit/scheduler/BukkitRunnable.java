// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    long nextRun;
    long period;
    boolean cancelled;

    public void runTaskLater(Plugin plugin, long delay) {
        plugin.getServer().getScheduler().schedule(this, delay, 0);
    }

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().getScheduler().schedule(this, delay, period);
    }

    /**
     * Only sets a flag, whereas Bukkit's cancel throws if never scheduled.
     */
    public void cancel() {
        cancelled = true;
    }
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）: サーバーが進める tick 時計（20 tick = 1秒）
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * A class here; Bukkit's BukkitScheduler is an interface.
 */
public class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    void schedule(BukkitRunnable task, long delay, long period) {
        task.nextRun = currentTick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    public long getCurrentTick() {
        return currentTick;
    }

    // 1 tick 進め、時間の来たタスクを予約順に実行する
    public void tick() {
        currentTick++;
        for (BukkitRunnable task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.run();
                task.nextRun += task.period;
                if (task.period <= 0) {
                    task.cancelled = true;
                }
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.scoreboard;

/**
 * No main scoreboard here, unlike Bukkit's manager.
 */
public class ScoreboardManager {
    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}

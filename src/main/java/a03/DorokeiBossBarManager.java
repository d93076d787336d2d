/*
 * Shows one countdown boss bar to the players added to it. createBossBar must run first, because
 * addPlayer and updateBossBar do nothing while no bar exists. Each update sets the fill, the
 * colour and an MM:SS title from the seconds left. removeBossBar then detaches everyone and drops
 * the bar.
 */
package a03;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * ボスバー管理
 */
public class DorokeiBossBarManager {
    private BossBar bossBar;
    /**
     * Full length in seconds that the bar's fill is measured against.
     */
    private final int totalTime;

    public DorokeiBossBarManager(int totalTime) {
        this.totalTime = totalTime;
    }

    public void createBossBar() {
        bossBar = Bukkit.createBossBar(
            ChatColor.GREEN + "残り時間",
            BarColor.GREEN,
            BarStyle.SOLID
        );
        bossBar.setVisible(true);
    }

    public void addPlayer(Player player) {
        if (bossBar != null) {
            bossBar.addPlayer(player);
        }
    }

    public void updateBossBar(int timeLeft) {
        if (bossBar == null) return;

        // Clamped to 0..1 because setProgress rejects values outside that range; with totalTime
        // 300 and timeLeft 75 the fill is 0.25 and the title reads 01:15 in green.
        double progress = (double) timeLeft / totalTime;
        if (progress < 0.0) progress = 0.0;
        if (progress > 1.0) progress = 1.0;

        bossBar.setProgress(progress);

        int minutes = timeLeft / 60;
        int seconds = timeLeft % 60;
        String timeStr = String.format("%02d:%02d", minutes, seconds);

        BarColor color;
        ChatColor textColor;

        // Exactly 60 seconds left already turns the bar yellow, and exactly 30 turns it red.
        if (timeLeft > 60) {
            color = BarColor.GREEN;
            textColor = ChatColor.GREEN;
        } else if (timeLeft > 30) {
            color = BarColor.YELLOW;
            textColor = ChatColor.YELLOW;
        } else {
            color = BarColor.RED;
            textColor = ChatColor.RED;
        }

        bossBar.setColor(color);
        bossBar.setTitle(textColor + "残り時間: " + timeStr);
    }

    public void removeBossBar() {
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar.setVisible(false);
            // Clearing the field makes later calls no-ops until createBossBar builds a new bar.
            bossBar = null;
        }
    }
}

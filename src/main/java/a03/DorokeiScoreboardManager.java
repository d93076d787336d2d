/*
 * Gives each player in a game a private sidebar scoreboard. The scoreboards are kept in a UUID
 * map, so updates and removal can find them again. createScoreboard must run first:
 * updateScoreboard does nothing for a player with no entry or no "dorokei" objective. Each update
 * wipes the board and redraws eight lines with the time left, the counts of escaping and jailed
 * civilians, and the player's role.
 */
package a03;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

// ドロケイスコアボードマネージャークラス
public class DorokeiScoreboardManager {

    // === フィールド ===
    private final Map<UUID, Scoreboard> scoreboards;
    private final DorokeiGame game;

    // === コンストラクタ ===
    public DorokeiScoreboardManager(DorokeiGame game) {
        this.scoreboards = new HashMap<>();
        this.game = game;
    }

    // === スコアボード生成 ===
    // スコアボードを新規作成
    public void createScoreboard(Player player, String role) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        // Bukkit returns no scoreboard manager before the first world has loaded; in that case no
        // board is created and later updates for this player do nothing.
        if (manager == null) return;

        Scoreboard scoreboard = manager.getNewScoreboard();
        // Registered as "dorokei" with dummy criteria, so scores change only when set by code;
        // updateScoreboard finds the objective by this name.
        Objective objective = scoreboard.registerNewObjective(
            "dorokei",
            "dummy",
            ChatColor.GOLD + "" + ChatColor.BOLD + "ドロケイ"
        );
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        scoreboards.put(player.getUniqueId(), scoreboard);
        player.setScoreboard(scoreboard);
    }

    // === スコアボード更新 ===
    // スコアボードを更新
    public void updateScoreboard(Player player, String role, int timeLeft, int totalCivilians, int jailedCount) {
        Scoreboard scoreboard = scoreboards.get(player.getUniqueId());
        if (scoreboard == null) return;

        Objective objective = scoreboard.getObjective("dorokei");
        if (objective == null) return;

        // 既存のエントリーをクリア
        for (String entry : scoreboard.getEntries()) {
            scoreboard.resetScores(entry);
        }

        // The sidebar sorts by score with the highest first, so counting down from 10 fills eight
        // lines with scores 10 to 3, in top-to-bottom order.
        int line = 10;

        // 残り時間
        String timeFormatted = String.format("%02d:%02d", timeLeft / 60, timeLeft % 60);
        // Blank lines each use a different number of reset codes, because sidebar entries must be
        // distinct strings.
        objective.getScore(ChatColor.RESET.toString()).setScore(line--);
        objective.getScore(ChatColor.YELLOW + "残り時間: " + ChatColor.WHITE + timeFormatted).setScore(line--);

        // 空行
        objective.getScore(ChatColor.RESET.toString() + ChatColor.RESET).setScore(line--);

        // 逃走者数（捕獲されていない市民）
        int escaping = totalCivilians - jailedCount;
        objective.getScore(ChatColor.GREEN + "逃走中: " + ChatColor.WHITE + escaping + "人").setScore(line--);
        objective.getScore(ChatColor.RED + "捕獲済: " + ChatColor.WHITE + jailedCount + "人").setScore(line--);

        // 空行
        objective.getScore(ChatColor.RESET.toString() + ChatColor.RESET + ChatColor.RESET).setScore(line--);

        // あなたの役割
        String roleColor = role.equals("警官") ? ChatColor.RED.toString() : ChatColor.GREEN.toString();
        objective.getScore(ChatColor.GRAY + "役割: " + roleColor + role).setScore(line--);

        // 空行
        objective.getScore(ChatColor.RESET.toString() + ChatColor.RESET + ChatColor.RESET + ChatColor.RESET).setScore(line--);
    }

    // === スコアボード削除 ===
    // プレイヤーのスコアボードを削除
    public void removeScoreboard(Player player) {
        scoreboards.remove(player.getUniqueId());
        // Giving the player a fresh empty scoreboard removes the sidebar from their screen.
        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
    }

    // 全スコアボードを削除
    public void removeAll() {
        // Iterates over a copy of the keys, because removeScoreboard removes entries from the same
        // map during the loop.
        for (UUID uuid : new HashSet<>(scoreboards.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                removeScoreboard(player);
            }
        }
        // Offline players' boards are not reset on their client, but clearing here still drops
        // their entries.
        scoreboards.clear();
    }
}

/*
 * Remembers where each player stood before joining a lobby and returns them there after they log
 * out from a lobby or a running game. The join command saves and clears entries in
 * originalLocations. On quit, the entry (or the configured spawn if there is none) moves into
 * pendingTeleports. On the player's next login that entry is consumed and a teleport is scheduled
 * one second later.
 */
package a03;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

// プレイヤーイベントハンドラー
public class DorokeiPlayerEventHandler implements Listener {

    private final JavaPlugin plugin;
    private final DorokeiGameInstanceManager instanceManager;
    /**
     * Supplies the fallback spawn used when a quitting player has no saved position.
     */
    private final DorokeiConfigManager configManager;

    // ロビー参加前の元の位置を保存
    private final Map<UUID, Location> originalLocations = new HashMap<>();

    // ログアウト時の復帰位置
    private final Map<UUID, Location> pendingTeleports = new HashMap<>();

    public DorokeiPlayerEventHandler(JavaPlugin plugin, DorokeiGameInstanceManager instanceManager,
                                     DorokeiConfigManager configManager) {
        this.plugin = plugin;
        this.instanceManager = instanceManager;
        this.configManager = configManager;
    }

    // 元の位置を保存
    public void saveOriginalLocation(Player player) {
        // A clone is stored, so later movement of the player cannot change the saved position.
        originalLocations.put(player.getUniqueId(), player.getLocation().clone());
    }

    // 元の位置を取得
    public Location getOriginalLocation(UUID playerId) {
        return originalLocations.get(playerId);
    }

    // 元の位置を削除
    public void removeOriginalLocation(UUID playerId) {
        originalLocations.remove(playerId);
    }

    // ログアウトイベント
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        UUID playerId = player.getUniqueId();

        // ゲーム中のプレイヤーかチェック
        String gameLobbyId = instanceManager.getPlayerGameLobbyId(playerId);
        // A running game takes precedence over lobby membership; the method returns after this
        // branch, so the lobby check below is skipped.
        if (gameLobbyId != null) {
            // ゲーム中ならゲームから除外
            DorokeiGame game = instanceManager.getPlayerGame(playerId);
            if (game != null) {
                // The player is removed from the game itself, not only from the game lookup.
                game.removePlayer(playerId);
                plugin.getLogger().info("[Dorokei] " + player.getName() + " がゲーム中にログアウトしました。");
            }

            // 元の位置または設定のスポーン位置を記録
            Location originalLoc = originalLocations.get(playerId);
            if (originalLoc != null) {
                pendingTeleports.put(playerId, originalLoc);
            } else {
                // Whatever the config returns is stored; if it is null, the later remove yields
                // null and no teleport happens on login.
                pendingTeleports.put(playerId, configManager.getSpawnLocation());
            }
            // Clearing the saved position here leaves pendingTeleports as the only record of it.
            originalLocations.remove(playerId);
            return;
        }

        // ロビー待機中のプレイヤーかチェック
        String lobbyId = instanceManager.getPlayerLobbyId(playerId);
        if (lobbyId != null) {
            // ロビーから削除
            instanceManager.removePlayerFromLobby(playerId);
            plugin.getLogger().info("[Dorokei] " + player.getName() + " がロビー待機中にログアウトしました。");

            // 元の位置を記録
            Location originalLoc = originalLocations.get(playerId);
            if (originalLoc != null) {
                pendingTeleports.put(playerId, originalLoc);
            } else {
                pendingTeleports.put(playerId, configManager.getSpawnLocation());
            }
            originalLocations.remove(playerId);
        }
    }

    // ログインイベント
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        UUID playerId = player.getUniqueId();

        // ログアウト時にゲーム/ロビーにいたプレイヤーを元の位置にテレポート
        Location returnLocation = pendingTeleports.remove(playerId);
        if (returnLocation != null) {
            // 少し遅延させてテレポート
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Checked again because the player may have logged out during the one-second
                    // delay.
                    if (player.isOnline()) {
                        player.teleport(returnLocation);
                        player.sendMessage(ChatColor.YELLOW + "[ドロケイ] 前回ログアウトしたため、元の位置に戻りました。");
                    }
                }
            }.runTaskLater(plugin, 20L); // 1秒後
        }
    }
}

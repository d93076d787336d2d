/*
 * Holds one lobby's fixed settings and the ordered set of UUIDs of players waiting in it. Members
 * are added and removed through addPlayer and removePlayer, which enforce the capacity and
 * announce changes to the remaining members. Readers get online Player objects, or a copy of the
 * ID set, so outside code cannot change membership directly. Membership is stored by UUID, so a
 * player who goes offline stays counted until they are removed.
 */
package a03;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

// ドロケイロビーデータクラス
public class DorokeiLobby {

    // === フィールド ===
    private final String lobbyId;           // ロビーID（/dorokei join <lobbyId>）
    private final String name;              // 表示名
    private final Location location;        // ロビーのteleport先
    /**
     * Capacity checked by addPlayer and isFull; a value of zero or less makes every join fail as
     * full.
     */
    private final int maxPlayers;           // 最大プレイヤー数
    /**
     * May be null, in which case the info and list views show it as not set.
     */
    private final String linkedAreaId;      // リンク先エリアID

    // 待機中のプレイヤー
    private final LinkedHashSet<UUID> waitingPlayers = new LinkedHashSet<>();

    // === コンストラクタ ===
    public DorokeiLobby(String lobbyId, String name, Location location, int maxPlayers, String linkedAreaId) {
        this.lobbyId = lobbyId;
        this.name = name;
        this.location = location;
        this.maxPlayers = maxPlayers;
        this.linkedAreaId = linkedAreaId;
    }

    // === ゲッター ===
    public String getLobbyId() { return lobbyId; }
    public String getName() { return name; }
    public Location getLocation() { return location; }
    public int getMaxPlayers() { return maxPlayers; }
    public String getLinkedAreaId() { return linkedAreaId; }

    // プレイヤー参加処理
    public boolean addPlayer(Player player) {
        // The capacity check runs before the duplicate check, so a member trying to rejoin a full
        // lobby is told it is full.
        if (waitingPlayers.size() >= maxPlayers) {
            player.sendMessage(ChatColor.RED + "ロビーが満員です。(" + maxPlayers + "人)");
            return false;
        }

        if (waitingPlayers.contains(player.getUniqueId())) {
            player.sendMessage(ChatColor.YELLOW + "既にロビーに参加しています。");
            return false;
        }

        waitingPlayers.add(player.getUniqueId());
        // The broadcast runs after the add, so the joining player also receives it, and the count
        // already includes them; e.g. the third of eight sees "(3/8)".
        broadcastToLobby(ChatColor.GREEN + player.getName() + " がロビーに参加しました。(" +
                         waitingPlayers.size() + "/" + maxPlayers + ")");
        return true;
    }

    // プレイヤー退出処理
    public boolean removePlayer(UUID playerId) {
        boolean removed = waitingPlayers.remove(playerId);
        if (removed) {
            // The announcement is skipped when the leaving player is offline, but the removal
            // still counts.
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                // Sent after removal, so the leaver is not messaged and the count has already
                // dropped.
                broadcastToLobby(ChatColor.YELLOW + player.getName() + " がロビーから退出しました。(" +
                                 waitingPlayers.size() + "/" + maxPlayers + ")");
            }
        }
        return removed;
    }

    // ロビーをクリア
    public void clearLobby() {
        waitingPlayers.clear();
    }

    // プレイヤー数取得
    public int getPlayerCount() {
        return waitingPlayers.size();
    }

    // プレイヤーリスト取得
    public List<Player> getPlayers() {
        // The result holds only members who are currently online, so its size can be smaller than
        // getPlayerCount.
        List<Player> players = new ArrayList<>();
        for (UUID id : waitingPlayers) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                players.add(p);
            }
        }
        return players;
    }

    // プレイヤーID一覧取得
    public Set<UUID> getPlayerIds() {
        // Returns a copy in join order; changing it does not affect the lobby.
        return new LinkedHashSet<>(waitingPlayers);
    }

    // プレイヤーが参加しているか
    public boolean hasPlayer(UUID playerId) {
        return waitingPlayers.contains(playerId);
    }

    // 満員か確認
    public boolean isFull() {
        // Uses the same >= test as addPlayer, so both agree on when the lobby is full.
        return waitingPlayers.size() >= maxPlayers;
    }

    // 空か確認
    public boolean isEmpty() {
        return waitingPlayers.isEmpty();
    }

    // ロビーの全員にメッセージ送信
    public void broadcastToLobby(String message) {
        for (UUID id : waitingPlayers) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                p.sendMessage(message);
            }
        }
    }

    // ロビー情報を文字列で取得
    public String getInfo() {
        // Lines are separated with newline characters and colour codes, and a null linked area is
        // shown as not set.
        return ChatColor.GOLD + "ロビー: " + name + ChatColor.GRAY + " (" + lobbyId + ")\n" +
               ChatColor.WHITE + "参加者: " + waitingPlayers.size() + "/" + maxPlayers + "\n" +
               ChatColor.WHITE + "リンク先: " + (linkedAreaId != null ? linkedAreaId : "未設定");
    }
}

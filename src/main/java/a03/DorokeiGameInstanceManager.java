/*
 * Keeps the lobbies and game areas read from configuration, runs at most one game per lobby id,
 * and tracks which lobby each waiting player is in. A player joins through addPlayerToLobby, which
 * leaves any earlier lobby first, so playerLobbyMap holds one lobby per player. startGame checks
 * the lobby, then builds a DorokeiGame from the linked area and config values, registers it as a
 * listener and in activeGames under the lobby id, and moves the players from the lobby into the
 * game. When the game ends its callback drops it from activeGames and rejoins the players to the
 * lobby a few ticks later; endGame and endAllGames remove games and unregister their listeners.
 */
package a03;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DorokeiGameInstanceManager {
    private final JavaPlugin plugin;
    private final DorokeiConfigManager configManager;

    // ロビーと実行中ゲームのマップ
    private final Map<String, DorokeiLobby> lobbies = new HashMap<>();
    private final Map<String, DorokeiGameArea> gameAreas = new HashMap<>();
    /**
     * Keyed by the id of the lobby that started the game, not the area id; a key being present is
     * what isGameRunning and the duplicate check in startGame test.
     */
    private final Map<String, DorokeiGame> activeGames = new HashMap<>();

    // プレイヤーが所属しているロビーを追跡
    private final Map<UUID, String> playerLobbyMap = new HashMap<>();

    /**
     * Configuration is read right away, so the maps are filled as soon as the manager is built.
     */
    public DorokeiGameInstanceManager(JavaPlugin plugin, DorokeiConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        loadFromConfig();
    }

    // コンフィグからデータを読み込み
    public void loadFromConfig() {
        // Clearing first lets a reload drop entries removed from configuration; activeGames and
        // playerLobbyMap are left as they are, so running games and lobby memberships stay across
        // a reload.
        lobbies.clear();
        gameAreas.clear();

        // ロビーを読み込み
        for (String lobbyId : configManager.getLobbyIds()) {
            String name = configManager.getLobbyName(lobbyId);
            Location loc = configManager.getLobbyLocation(lobbyId);
            int maxPlayers = configManager.getLobbyMaxPlayers(lobbyId);
            String linkedArea = configManager.getLinkedArea(lobbyId);

            // A lobby whose location is null is skipped without a message, and so is not counted
            // in the log line below.
            if (loc != null) {
                DorokeiLobby lobby = new DorokeiLobby(lobbyId, name, loc, maxPlayers, linkedArea);
                lobbies.put(lobbyId, lobby);
            }
        }

        // ゲームエリアを読み込み
        for (String areaId : configManager.getAreaIds()) {
            String name = configManager.getAreaName(areaId);
            Location pos1 = configManager.getAreaPos1(areaId);
            Location pos2 = configManager.getAreaPos2(areaId);
            Location jailLoc = configManager.getAreaJailLocation(areaId);

            // An area is loaded only when both corners and the jail are all set; if any one is
            // missing the area is skipped.
            if (pos1 != null && pos2 != null && jailLoc != null) {
                DorokeiGameArea area = new DorokeiGameArea(areaId, name, pos1, pos2, jailLoc);
                gameAreas.put(areaId, area);
            }
        }

        Bukkit.getLogger().info("[DorokeiGame] ロビー " + lobbies.size() + "個、エリア " + gameAreas.size() + "個を読み込みました。");
    }

    // ========== ロビー管理 ==========

    public DorokeiLobby getLobby(String lobbyId) {
        return lobbies.get(lobbyId);
    }

    public Collection<DorokeiLobby> getAllLobbies() {
        // Returns the map's live view, so a later loadFromConfig shows through to callers holding
        // it.
        return lobbies.values();
    }

    public boolean lobbyExists(String lobbyId) {
        return lobbies.containsKey(lobbyId);
    }

    /**
     * Returns false with a message for an unknown lobby, or false when the lobby's addPlayer
     * refuses; the earlier lobby is left before the new one is tried, so a refused join leaves the
     * player in no lobby.
     */
    public boolean addPlayerToLobby(Player player, String lobbyId) {
        DorokeiLobby lobby = lobbies.get(lobbyId);
        if (lobby == null) {
            player.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            return false;
        }

        // 既に他のロビーにいる場合は離脱
        String currentLobby = playerLobbyMap.get(player.getUniqueId());
        if (currentLobby != null) {
            removePlayerFromLobby(player.getUniqueId());
        }

        // ロビーに追加
        if (lobby.addPlayer(player)) {
            // The mapping is written only after the lobby accepts the player.
            playerLobbyMap.put(player.getUniqueId(), lobbyId);
            return true;
        }

        return false;
    }

    public void removePlayerFromLobby(UUID playerId) {
        // An id with no mapping does nothing; if the mapped lobby was dropped by a reload, only
        // the mapping is cleared.
        String lobbyId = playerLobbyMap.remove(playerId);
        if (lobbyId != null) {
            DorokeiLobby lobby = lobbies.get(lobbyId);
            if (lobby != null) {
                lobby.removePlayer(playerId);
            }
        }
    }

    public String getPlayerLobbyId(UUID playerId) {
        return playerLobbyMap.get(playerId);
    }

    // ========== ゲームエリア管理 ==========

    public DorokeiGameArea getGameArea(String areaId) {
        return gameAreas.get(areaId);
    }

    public Collection<DorokeiGameArea> getAllGameAreas() {
        return gameAreas.values();
    }

    public boolean areaExists(String areaId) {
        return gameAreas.containsKey(areaId);
    }

    // ========== ゲーム管理 ==========

    public boolean startGame(String lobbyId) {
        // Checks run in order: lobby exists, no game under this id, at least two players, linked
        // area set, area loaded; each failure sends a message and returns false before anything
        // changes. An unknown lobby has no members to tell, so it is announced to the whole
        // server.
        DorokeiLobby lobby = lobbies.get(lobbyId);
        if (lobby == null) {
            Bukkit.broadcastMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            return false;
        }

        // 既にゲーム中かチェック
        if (activeGames.containsKey(lobbyId)) {
            lobby.broadcastToLobby(ChatColor.RED + "既にゲームが実行中です。");
            return false;
        }

        // プレイヤー数チェック
        List<Player> players = lobby.getPlayers();
        // For example, a lobby with one waiting player is refused here.
        if (players.size() < 2) {
            lobby.broadcastToLobby(ChatColor.RED + "プレイヤーが足りません。最低2人必要です。");
            return false;
        }

        // ゲームエリアを取得
        String areaId = lobby.getLinkedAreaId();
        if (areaId == null) {
            lobby.broadcastToLobby(ChatColor.RED + "ゲームエリアが設定されていません。");
            return false;
        }

        DorokeiGameArea area = gameAreas.get(areaId);
        if (area == null) {
            lobby.broadcastToLobby(ChatColor.RED + "ゲームエリアが見つかりません: " + areaId);
            return false;
        }

        // ゲームインスタンスを作成
        DorokeiGame game = new DorokeiGame(plugin);
        game.setJail(area.getJailLocation());
        game.setGameArea(area);
        game.setLobbyId(lobbyId);

        // 配置人数を計算
        int playerCount = players.size();
        // The number of cops comes from configuration as a function of the player count.
        int copCount = configManager.getCopCountForPlayers(playerCount);
        game.setCops(copCount);

        // ゲーム時間を設定
        int gameTime = configManager.getGameTime();
        int escapeTime = configManager.getEscapePreparationTime();
        game.setTime(gameTime);
        game.setEscapePreparationTime(escapeTime);

        // ロビーに戻す処理のために情報を保存
        game.setReturnLobbyLocation(lobby.getLocation());

        // プレイヤーのUUIDを保存（ゲーム終了後の再参加用）
        Set<UUID> gamePlayerIds = new HashSet<>();
        // Ids are copied now because the lobby is emptied below and the end callback needs them to
        // rejoin players.
        for (Player p : players) {
            gamePlayerIds.add(p.getUniqueId());
        }

        // ゲーム終了時のコールバックを設定
        game.setOnGameEndCallback(() -> {
            // ゲームインスタンスを削除
            DorokeiGame finishedGame = activeGames.remove(lobbyId);
            // Null when the entry was already removed, for example by endGame or endAllGames, so
            // the listener is not unregistered twice through this path.
            if (finishedGame != null) {
                HandlerList.unregisterAll(finishedGame);
            }

            // 少し遅延を入れてからロビーに戻す
            new BukkitRunnable() {
                // Runs 5 ticks after the game ends.
                @Override
                public void run() {
                    // ロビーが存在するか再確認
                    DorokeiLobby targetLobby = lobbies.get(lobbyId);
                    // The lobby is looked up again by id, so after a reload the new lobby object
                    // is used and a removed lobby means no rejoin.
                    if (targetLobby != null) {
                        // プレイヤーをロビーに戻す
                        for (UUID id : gamePlayerIds) {
                            Player p = Bukkit.getPlayer(id);
                            if (p != null && p.isOnline()) {
                                // Offline players are skipped, and only players the lobby accepts
                                // get a mapping and the message.
                                if (targetLobby.addPlayer(p)) {
                                    playerLobbyMap.put(id, lobbyId);
                                    p.sendMessage(ChatColor.GREEN + "ロビーに自動再参加しました！");
                                }
                            }
                        }
                    }
                }
            }.runTaskLater(plugin, 5L); // 5tick（0.25秒）遅延
        });

        // ゲームにリスナーを登録
        plugin.getServer().getPluginManager().registerEvents(game, plugin);

        // 実行中ゲームに登録
        activeGames.put(lobbyId, game);

        // 参加者を登録
        for (Player p : players) {
            // Participants are added before the teleport and before game.startGame.
            game.addParticipant(p);
        }

        // ゲームスタート前にテレポート（刑務所へ）
        for (Player p : players) {
            // Every player starts at the area's jail location.
            p.teleport(area.getJailLocation());
        }

        // ロビーからプレイヤーを削除
        for (UUID playerId : lobby.getPlayerIds()) {
            // Mappings are cleared from the lobby's own id list before clearLobby empties it;
            // after that call the ids would be gone.
            playerLobbyMap.remove(playerId);
        }
        lobby.clearLobby();

        // ゲーム開始
        game.startGame();

        return true;
    }

    /**
     * Removes the entry first, ends the game with a null message only if it is still running, and
     * unregisters its listener; an unknown id does nothing.
     */
    public void endGame(String lobbyId) {
        DorokeiGame game = activeGames.remove(lobbyId);
        if (game != null) {
            if (game.isRunning()) {
                game.endGame(null);
            }
            HandlerList.unregisterAll(game);
        }
    }

    public boolean isGameRunning(String lobbyId) {
        return activeGames.containsKey(lobbyId);
    }

    public String getPlayerGameLobbyId(UUID playerId) {
        // Scans every running game and returns the first lobby id whose game has the player, or
        // null if none does.
        for (Map.Entry<String, DorokeiGame> entry : activeGames.entrySet()) {
            if (entry.getValue().hasPlayer(playerId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public DorokeiGame getPlayerGame(UUID playerId) {
        String lobbyId = getPlayerGameLobbyId(playerId);
        return lobbyId != null ? activeGames.get(lobbyId) : null;
    }

    // 全ゲームを終了
    public void endAllGames() {
        // Each running game is ended with a null message and unregistered before the map is
        // emptied in one step.
        for (DorokeiGame game : activeGames.values()) {
            if (game.isRunning()) {
                game.endGame(null);
            }
            HandlerList.unregisterAll(game);
        }
        activeGames.clear();
    }
}

package a03;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * ドロケイ看板のイベントハンドラ
 */
public class DorokeiSignHandler implements Listener {

    /**
     * Source of lobby existence, game state and per-player lobby membership.
     */
    private final DorokeiGameInstanceManager instanceManager;
    /**
     * Holds each player's pre-join location, which is shared between joining and leaving here.
     */
    private final DorokeiPlayerEventHandler playerEventHandler;

    public DorokeiSignHandler(DorokeiGameInstanceManager instanceManager, DorokeiPlayerEventHandler playerEventHandler) {
        this.instanceManager = instanceManager;
        this.playerEventHandler = playerEventHandler;
    }

    /**
     * 看板の設置イベント - [Dorokei]タグで看板作成
     */
    @EventHandler
    public void onSignChange(SignChangeEvent e) {
        // The tag is compared without stripping colour, so it must be typed as plain text.
        String line0 = e.getLine(0);
        if (line0 == null) return;

        Player player = e.getPlayer();

        // [DorokeiLeave]看板の設置
        if (line0.equalsIgnoreCase("[DorokeiLeave]") || line0.equalsIgnoreCase("[ドロケイ退出]")) {
            e.setLine(0, ChatColor.DARK_RED + "[ドロケイ]");
            e.setLine(1, ChatColor.BLACK + "退出");
            e.setLine(2, ChatColor.RED + "クリックで退出");
            e.setLine(3, "");
            player.sendMessage(ChatColor.GREEN + "ドロケイ退出看板を設置しました！");
            return;
        }

        // [Dorokei]看板の設置
        if (!line0.equalsIgnoreCase("[Dorokei]") && !line0.equalsIgnoreCase("[ドロケイ]")) {
            return;
        }

        String lobbyId = e.getLine(1);
        if (lobbyId == null || lobbyId.isEmpty()) {
            player.sendMessage(ChatColor.RED + "2行目にロビーIDを入力してください。");
            return;
        }

        // ロビーの存在確認
        if (!instanceManager.lobbyExists(lobbyId)) {
            player.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            player.sendMessage(ChatColor.YELLOW + "/dorokei list でロビー一覧を確認してください。");
            return;
        }

        // 看板の装飾
        e.setLine(0, ChatColor.DARK_BLUE + "[ドロケイ]");
        // The click handler strips the colour again and reads this line back as the lobby id.
        e.setLine(1, ChatColor.BLACK + lobbyId);
        e.setLine(2, ChatColor.GREEN + "クリックで参加");
        // Written as a fixed count; it changes only when someone joins successfully through this
        // sign.
        e.setLine(3, ChatColor.GRAY + "0/20人");

        player.sendMessage(ChatColor.GREEN + "ドロケイ参加看板を設置しました！");
        player.sendMessage(ChatColor.YELLOW + "ロビー: " + lobbyId);
    }

    /**
     * 看板クリックイベント - クリックして参加/退出
     */
    @EventHandler
    public void onSignClick(PlayerInteractEvent e) {
        // 右クリックのみ
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        // Ignores clicks without a block, then any block whose state is not a sign.
        Block block = e.getClickedBlock();
        if (block == null) return;

        // 看板かチェック
        if (!(block.getState() instanceof Sign sign)) return;

        // Colour is stripped so the styled text written in onSignChange compares equal to the
        // plain strings.
        String line0 = ChatColor.stripColor(sign.getLine(0));
        String line1 = ChatColor.stripColor(sign.getLine(1));

        // [ドロケイ] 退出看板の処理
        if (line0.equals("[ドロケイ]") && line1.equals("退出")) {
            handleLeaveSign(e.getPlayer());
            e.setCancelled(true);
            return;
        }

        // [ドロケイ]看板以外は無視
        if (!line0.equals("[ドロケイ]")) return;

        // 退出看板の場合
        if (line1.equals("退出")) {
            return; // 上で処理済み
        }

        // Cancelled so the click is not also handled as a normal block interaction.
        handleJoinSign(e.getPlayer(), sign, line1);
        e.setCancelled(true);
    }

    /**
     * 参加看板の処理
     */
    private void handleJoinSign(Player player, Sign sign, String lobbyId) {
        if (lobbyId == null || lobbyId.isEmpty()) {
            player.sendMessage(ChatColor.RED + "この看板は正しく設定されていません。");
            return;
        }

        if (!instanceManager.lobbyExists(lobbyId)) {
            player.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            return;
        }

        // ゲーム中かチェック
        if (instanceManager.isGameRunning(lobbyId)) {
            player.sendMessage(ChatColor.RED + "このロビーは現在ゲーム中です。終了後にお試しください。");
            return;
        }

        // 既にゲームに参加していないかチェック
        if (instanceManager.getPlayerGameLobbyId(player.getUniqueId()) != null) {
            player.sendMessage(ChatColor.RED + "既にゲームに参加中です。");
            return;
        }

        // 既にそのロビーに参加していないかチェック
        String currentLobby = instanceManager.getPlayerLobbyId(player.getUniqueId());
        if (lobbyId.equals(currentLobby)) {
            player.sendMessage(ChatColor.YELLOW + "既にこのロビーに参加しています。");
            return;
        }

        // PlayerEventHandlerに元の位置を保存
        playerEventHandler.saveOriginalLocation(player);

        // ロビーに参加
        boolean success = instanceManager.addPlayerToLobby(player, lobbyId);
        if (success) {
            DorokeiLobby lobby = instanceManager.getLobby(lobbyId);
            // If the lobby or its location is missing after a successful add, the player stays
            // where they are, the sign is not updated and the saved location is kept.
            if (lobby != null && lobby.getLocation() != null) {
                player.teleport(lobby.getLocation());
                player.sendMessage(ChatColor.GREEN + "ロビー「" + lobby.getName() + "」に参加しました！");
                player.sendMessage(ChatColor.YELLOW + "ゲーム開始を待ってください。");
                
                // 看板を更新
                updateSignPlayerCount(sign, lobby);
            }
        } else {
            // 参加失敗時は元の位置情報を削除
            playerEventHandler.removeOriginalLocation(player.getUniqueId());
        }
    }

    /**
     * 退出看板の処理
     */
    private void handleLeaveSign(Player player) {
        // ゲーム中はエラー
        String gameLobbyId = instanceManager.getPlayerGameLobbyId(player.getUniqueId());
        if (gameLobbyId != null) {
            player.sendMessage(ChatColor.RED + "ゲーム中は退出できません。");
            return;
        }

        // どのロビーにも参加していない場合
        String lobbyId = instanceManager.getPlayerLobbyId(player.getUniqueId());
        if (lobbyId == null) {
            player.sendMessage(ChatColor.YELLOW + "現在、どのロビーにも参加していません。");
            return;
        }

        // ロビーから退出
        instanceManager.removePlayerFromLobby(player.getUniqueId());

        // 元の位置に戻す
        Location originalLoc = playerEventHandler.getOriginalLocation(player.getUniqueId());
        if (originalLoc != null) {
            player.teleport(originalLoc);
            playerEventHandler.removeOriginalLocation(player.getUniqueId());
        }

        player.sendMessage(ChatColor.YELLOW + "ロビーから退出しました。");
    }

    /**
     * 看板のプレイヤー数を更新
     */
    private void updateSignPlayerCount(Sign sign, DorokeiLobby lobby) {
        // Shows the lobby's live count against its maximum; for example, 3 of 20 gives "3/20人".
        // update() writes the changed line back to the block in the world.
        sign.setLine(3, ChatColor.GRAY + "" + lobby.getPlayerCount() + "/" + lobby.getMaxPlayers() + "人");
        sign.update();
    }
}

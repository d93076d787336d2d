/*
 * Handles the join and leave subcommands for players only, and keeps lobby membership and saved
 * return positions in step. A join goes through four checks: the lobby ID was given, the lobby
 * exists, no game is running there, and the player is not already in a game. Only then does it
 * record the player's current position with the event handler and ask the instance manager to add
 * them. A leave takes a waiting player out of their lobby and sends them back to that saved
 * position, but players already in a running game are refused. Returning false makes Bukkit show
 * the command's usage text.
 */
package a03;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// ドロケイ参加・退出コマンドハンドラー
public class DorokeiJoinLeaveCommandHandler implements CommandExecutor {

    /**
     * Source of truth for which lobbies exist, whether a game runs there, and which lobby or game
     * each player is in.
     */
    private final DorokeiGameInstanceManager instanceManager;
    /**
     * Shared with the quit/join listener, so both read and clear the same saved return positions.
     */
    private final DorokeiPlayerEventHandler playerEventHandler;

    public DorokeiJoinLeaveCommandHandler(DorokeiGameInstanceManager instanceManager,
                                           DorokeiPlayerEventHandler playerEventHandler) {
        this.instanceManager = instanceManager;
        this.playerEventHandler = playerEventHandler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players have a position and a UUID, so console senders are rejected here with a
        // message rather than the usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "このコマンドはプレイヤーのみ実行できます。");
            return true;
        }

        if (args.length == 0) {
            return false;
        }

        // Subcommand matching ignores case, so "JOIN" and "join" are handled the same way.
        String subCommand = args[0].toLowerCase();

        if (subCommand.equals("join")) {
            return handleJoin(player, args);
        } else if (subCommand.equals("leave")) {
            return handleLeave(player, args);
        }

        return false;
    }

    // ロビーに参加
    private boolean handleJoin(Player player, String[] args) {
        // A bare "/dorokei join" prints the usage line plus every lobby, with its player count
        // over its maximum and a running or waiting tag.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "使用方法: /dorokei join <ロビーID>");

            // 利用可能なロビー一覧を表示
            player.sendMessage(ChatColor.YELLOW + "利用可能なロビー:");
            for (DorokeiLobby lobby : instanceManager.getAllLobbies()) {
                boolean isRunning = instanceManager.isGameRunning(lobby.getLobbyId());
                String status = isRunning ? ChatColor.RED + "[ゲーム中]" : ChatColor.GREEN + "[待機中]";
                player.sendMessage(ChatColor.GRAY + "  - " + ChatColor.WHITE + lobby.getLobbyId() +
                                   " (" + lobby.getPlayerCount() + "/" + lobby.getMaxPlayers() + ") " + status);
            }
            return true;
        }

        // Any arguments after the lobby ID are ignored.
        String lobbyId = args[1];

        // ロビーの存在確認
        if (!instanceManager.lobbyExists(lobbyId)) {
            player.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            player.sendMessage(ChatColor.YELLOW + "/dorokei list でロビー一覧を確認してください。");
            return true;
        }

        // ゲーム中でないか確認
        if (instanceManager.isGameRunning(lobbyId)) {
            player.sendMessage(ChatColor.RED + "このロビーは現在ゲーム中です。終了後にお試しください。");
            return true;
        }

        // 既に他のロビーに参加していないか確認
        if (instanceManager.getPlayerGameLobbyId(player.getUniqueId()) != null) {
            player.sendMessage(ChatColor.RED + "既にゲームに参加中です。先に /dorokei leave で退出してください。");
            return true;
        }

        // 現在位置を保存
        playerEventHandler.saveOriginalLocation(player);

        // ロビーに参加
        boolean success = instanceManager.addPlayerToLobby(player, lobbyId);

        // The position was saved before addPlayerToLobby, so it already exists when the join
        // succeeds. When the lobby rejects the player (full or duplicate), it is discarded again
        // so no stale return point is left behind.
        if (success) {
            DorokeiLobby lobby = instanceManager.getLobby(lobbyId);
            // If the lobby has no teleport location, the join still stands but the player is
            // neither moved nor told.
            if (lobby != null && lobby.getLocation() != null) {
                player.teleport(lobby.getLocation());
                player.sendMessage(ChatColor.GREEN + "ロビー「" + lobby.getName() + "」に参加しました！");
                player.sendMessage(ChatColor.YELLOW + "ゲーム開始を待ってください。");
            }
        } else {
            // 失敗したら元の位置を削除
            playerEventHandler.removeOriginalLocation(player.getUniqueId());
        }

        return true;
    }

    // ロビーから退出
    private boolean handleLeave(Player player, String[] args) {
        // Only waiting-lobby membership is looked up first; a player who is in a running game
        // falls through to the refusal below.
        String lobbyId = instanceManager.getPlayerLobbyId(player.getUniqueId());

        if (lobbyId != null) {
            // ロビーから退出
            instanceManager.removePlayerFromLobby(player.getUniqueId());

            // 元の位置にテレポート
            Location originalLoc = playerEventHandler.getOriginalLocation(player.getUniqueId());
            // Without a saved position the player is removed but stays where they are.
            if (originalLoc != null) {
                player.teleport(originalLoc);
                playerEventHandler.removeOriginalLocation(player.getUniqueId());
            }

            player.sendMessage(ChatColor.YELLOW + "ロビーから退出しました。");
            return true;
        }

        // ゲーム参加者かどうか確認
        String gameLobbyId = instanceManager.getPlayerGameLobbyId(player.getUniqueId());
        // Players in a running game cannot leave by command; their return trip is handled when
        // they log out.
        if (gameLobbyId != null) {
            player.sendMessage(ChatColor.RED + "ゲーム中は退出できません。");
            player.sendMessage(ChatColor.GRAY + "（ログアウトすると元の位置に戻ります）");
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + "現在、どのロビーにも参加していません。");
        return true;
    }
}

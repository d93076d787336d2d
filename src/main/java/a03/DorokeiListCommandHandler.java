/*
 * Prints a status report for "/dorokei list" to any sender, console included. The report lists
 * every lobby with its running or waiting state, its player count and its linked area, then every
 * game area with its size information. When either collection is empty it prints a setup hint
 * instead.
 */
package a03;

import java.util.Collection;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

// ドロケイ一覧表示コマンドハンドラー
public class DorokeiListCommandHandler implements CommandExecutor {

    private final DorokeiGameInstanceManager instanceManager;

    public DorokeiListCommandHandler(DorokeiGameInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only "list" is accepted, in any case; any other or missing argument returns false so
        // Bukkit shows usage.
        if (args.length == 0 || !args[0].equalsIgnoreCase("list")) {
            return false;
        }

        sender.sendMessage(ChatColor.GOLD + "==== ドロケイ ロビー一覧 ====");

        Collection<DorokeiLobby> lobbies = instanceManager.getAllLobbies();

        if (lobbies.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "ロビーが登録されていません。");
            sender.sendMessage(ChatColor.YELLOW + "/dorokei setup lobby <ID> [名前] で設定してください。");
            // Returning here means the game area section is never printed while no lobbies are
            // registered.
            return true;
        }

        for (DorokeiLobby lobby : lobbies) {
            boolean isRunning = instanceManager.isGameRunning(lobby.getLobbyId());
            // The running state is asked of the instance manager for each lobby rather than stored
            // on the lobby itself.
            String status = isRunning ? ChatColor.RED + "[実行中]" : ChatColor.GREEN + "[待機中]";

            sender.sendMessage(ChatColor.YELLOW + "■ " + lobby.getName() + ChatColor.GRAY + " (" + lobby.getLobbyId() + ") " + status);
            sender.sendMessage(ChatColor.WHITE + "  参加者: " + lobby.getPlayerCount() + "/" + lobby.getMaxPlayers());
            // A lobby with no linked area shows a red "not set" marker instead of an ID.
            sender.sendMessage(ChatColor.WHITE + "  エリア: " +
                              (lobby.getLinkedAreaId() != null ? lobby.getLinkedAreaId() : ChatColor.RED + "未設定"));
        }

        sender.sendMessage("");
        sender.sendMessage(ChatColor.GOLD + "==== ゲームエリア一覧 ====");

        Collection<DorokeiGameArea> areas = instanceManager.getAllGameAreas();

        if (areas.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "エリアが登録されていません。");
            sender.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> pos1 で設定してください。");
            return true;
        }

        for (DorokeiGameArea area : areas) {
            sender.sendMessage(ChatColor.YELLOW + "■ " + area.getName() + ChatColor.GRAY + " (" + area.getAreaId() + ")");
            sender.sendMessage(ChatColor.WHITE + "  サイズ: " + area.getSizeInfo());
        }

        return true;
    }
}

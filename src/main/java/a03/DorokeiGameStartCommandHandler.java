/*
 * Handles /dorokei gamestart <lobbyId>: it checks the arguments and that the lobby exists, asks
 * the instance manager to start the game, and reports the result to the sender.
 */
package a03;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DorokeiGameStartCommandHandler implements CommandExecutor {

    private final DorokeiGameInstanceManager instanceManager;

    public DorokeiGameStartCommandHandler(DorokeiGameInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Anything other than gamestart returns false.
        if (args.length == 0 || !args[0].equalsIgnoreCase("gamestart")) {
            return false;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "使用方法: /dorokei gamestart <ロビーID>");
            return true;
        }

        String lobbyId = args[1];

        // Checked here so the sender is told directly; startGame would send this case to the whole
        // server.
        if (!instanceManager.lobbyExists(lobbyId)) {
            sender.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            return true;
        }

        // startGame sends its reasons to the lobby's players, so the sender only gets the generic
        // failure line below.
        boolean success = instanceManager.startGame(lobbyId);
        if (success) {
            sender.sendMessage(ChatColor.GREEN + "ロビー「" + lobbyId + "」のゲームを開始しました。");
        } else {
            sender.sendMessage(ChatColor.RED + "ゲームを開始できませんでした。");
        }

        return true;
    }
}

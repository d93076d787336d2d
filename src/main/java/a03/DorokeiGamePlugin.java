/*
 * Plugin entry point that wires the parts together and routes the /dorokei command. onEnable
 * builds the config manager, then the instance manager that reads it, then one player event
 * handler that the command and sign handlers share, and also a standalone DorokeiGame serving the
 * older single-game commands. onCommand sends setup, gamestart, list, join and leave to their
 * handlers and anything else to handleLegacyCommand, which sets up and starts the standalone game.
 * onDisable ends every managed game and then the standalone one.
 */
package a03;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DorokeiGamePlugin extends JavaPlugin {
    private DorokeiConfigManager configManager;
    private DorokeiGameInstanceManager instanceManager;

    // 各コマンドハンドラー
    private DorokeiSetupCommandHandler setupHandler;
    private DorokeiGameStartCommandHandler gameStartHandler;
    private DorokeiListCommandHandler listHandler;
    private DorokeiJoinLeaveCommandHandler joinLeaveHandler;
    /**
     * One instance is shared with the join/leave and sign handlers.
     */
    private DorokeiPlayerEventHandler playerEventHandler;

    // 後方互換性のため旧DorokeiGameも保持
    private DorokeiGame legacyGame;

    /**
     * The config manager must exist first, because the instance manager's constructor reads it
     * immediately.
     */
    @Override
    public void onEnable() {
        // コンフィグマネージャー初期化
        configManager = new DorokeiConfigManager(this);

        // インスタンスマネージャー初期化
        instanceManager = new DorokeiGameInstanceManager(this, configManager);

        // イベントハンドラー登録
        playerEventHandler = new DorokeiPlayerEventHandler(this,
                instanceManager, configManager);
        getServer().getPluginManager().registerEvents(playerEventHandler, this);

        // コマンドハンドラー初期化
        setupHandler = new DorokeiSetupCommandHandler(configManager, instanceManager);
        gameStartHandler = new DorokeiGameStartCommandHandler(instanceManager);
        listHandler = new DorokeiListCommandHandler(instanceManager);
        // Receives the same playerEventHandler that was registered as a listener above.
        joinLeaveHandler = new DorokeiJoinLeaveCommandHandler(instanceManager, playerEventHandler);

        // 看板ハンドラー登録
        DorokeiSignHandler signHandler = new DorokeiSignHandler(instanceManager, playerEventHandler);
        // Kept only as a local; the listener registration is what keeps it in use.
        getServer().getPluginManager().registerEvents(signHandler, this);

        // 後方互換性のため旧DorokeiGameも登録
        legacyGame = new DorokeiGame(this);
        // This game is not held by the instance manager, so endAllGames does not reach it and
        // onDisable ends it separately.
        getServer().getPluginManager().registerEvents(legacyGame, this);

        getLogger().info("==================================");
        getLogger().info("DorokeiGame Plugin v3.0 有効化");
        getLogger().info("Phase 1-2: ログアウト処理対応");
        getLogger().info("==================================");
    }

    @Override
    public void onDisable() {
        // The null checks cover the case where onEnable did not reach these assignments.
        if (instanceManager != null) {
            instanceManager.endAllGames();
        }

        // Ended only if running, and with a reason message, where endAllGames passes null.
        if (legacyGame != null && legacyGame.isRunning()) {
            legacyGame.endGame("プラグイン無効化によりゲーム終了");
        }

        getLogger().info("DorokeiGame Plugin 無効化");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Other command names return false so Bukkit shows their usage.
        if (!command.getName().equalsIgnoreCase("dorokei")) {
            return false;
        }

        // A bare /dorokei prints help and returns true, so no usage text is added.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // 複数ゲーム用コマンド
        if (args[0].equalsIgnoreCase("setup")) {
            // The full args array is passed, so each handler sees the subcommand at args[0].
            return setupHandler.onCommand(sender, command, label, args);
        }

        if (args[0].equalsIgnoreCase("gamestart")) {
            return gameStartHandler.onCommand(sender, command, label, args);
        }

        if (args[0].equalsIgnoreCase("list")) {
            return listHandler.onCommand(sender, command, label, args);
        }

        // Join and leave share one handler, which tells them apart by args[0].
        if (args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("leave")) {
            return joinLeaveHandler.onCommand(sender, command, label, args);
        }

        // 後方互換性用コマンド
        return handleLegacyCommand(sender, args);
    }

    private void showHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "========== ドロケイコマンド v3.0 ==========");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "【セットアップコマンド】");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup spawn" + ChatColor.WHITE + " - 初期リスポーン設定");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup lobby <ID> [名前]" + ChatColor.WHITE + " - ロビー設定");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> pos1 [名前]" + ChatColor.WHITE + " - エリア開始点");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> pos2" + ChatColor.WHITE + " - エリア終了点");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> jail" + ChatColor.WHITE + " - エリア牢獄");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setup link <ロビーID> <エリアID>" + ChatColor.WHITE + " - 紐付け");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "【プレイヤーコマンド】");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei join <ロビーID>" + ChatColor.WHITE + " - ロビーに参加");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei leave" + ChatColor.WHITE + " - ロビーから退出");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "【管理コマンド】");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei list" + ChatColor.WHITE + " - ロビー・エリア一覧");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei gamestart <ロビーID>" + ChatColor.WHITE + " - ゲーム開始");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "【旧コマンド（後方互換）】");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei start" + ChatColor.WHITE + " - 旧方式でゲーム開始");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setpolice <人数>" + ChatColor.WHITE + " - 警官人数");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei settime <秒数>" + ChatColor.WHITE + " - ゲーム時間");
        sender.sendMessage(ChatColor.YELLOW + "/dorokei setjail" + ChatColor.WHITE + " - 牢獄地点");
        sender.sendMessage(ChatColor.GOLD + "=========================================");
    }

    /**
     * Every subcommand not matched above ends here, including unknown ones; it always returns
     * true, so its own error messages take the place of Bukkit's usage text.
     */
    private boolean handleLegacyCommand(CommandSender sender, String[] args) {
        if (args[0].equalsIgnoreCase("setpolice")) {
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "人数を指定してください");
                return true;
            }
            try {
                // A non-numeric value goes to the catch, and the game is left unchanged.
                int count = Integer.parseInt(args[1]);
                legacyGame.setCops(count);
                sender.sendMessage(ChatColor.GREEN + "警官人数を " + ChatColor.YELLOW + count + ChatColor.GREEN + " 人に設定しました");
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "正しい数字を指定してください");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("settime")) {
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "時間を秒単位で指定してください");
                return true;
            }
            try {
                int sec = Integer.parseInt(args[1]);
                legacyGame.setTime(sec);
                // For example, 150 seconds gives 2 minutes and 30 seconds in the message.
                int minutes = sec / 60;
                int seconds = sec % 60;
                sender.sendMessage(ChatColor.GREEN + "ゲーム時間を " + ChatColor.YELLOW +
                        String.format("%d分%d秒", minutes, seconds) + ChatColor.GREEN + " に設定しました");
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "正しい数字を指定してください");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("setjail")) {
            // The pattern binds p only for players; the console and command blocks get the error
            // instead.
            if (!(sender instanceof Player p)) {
                sender.sendMessage(ChatColor.RED + "プレイヤーのみ使用可能です");
                return true;
            }
            Location loc = p.getLocation();
            legacyGame.setJail(loc);
            sender.sendMessage(ChatColor.GREEN + "牢獄地点を設定しました");
            // Shows block coordinates, so the fractional part of the position is dropped from the
            // message.
            sender.sendMessage(ChatColor.GRAY + "座標: X=" + loc.getBlockX() +
                    " Y=" + loc.getBlockY() + " Z=" + loc.getBlockZ());
            return true;
        }

        if (args[0].equalsIgnoreCase("start")) {
            // No reply is sent here.
            legacyGame.startGame();
            return true;
        }

        sender.sendMessage(ChatColor.RED + "不明なサブコマンドです");
        return true;
    }

    // ========== Getters ==========
    public DorokeiConfigManager getConfigManager() {
        return configManager;
    }

    public DorokeiGameInstanceManager getInstanceManager() {
        return instanceManager;
    }
}

/*
 * Handles the player-only "setup" subcommand. It routes args[1] to spawn, lobby, area or link
 * handlers, and each of those reads the player's current location and writes it through the config
 * manager. After a lobby, area or link change, the instance manager reloads from config; spawn
 * changes do not trigger a reload. Area setup is guided in the order pos1, pos2, jail, and only
 * pos1 takes a display name. Linking requires the lobby and area ids to exist already, so both
 * must be set up before the link step.
 */
package a03;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * ドロケイセットアップコマンドのハンドラ
 */
public class DorokeiSetupCommandHandler implements CommandExecutor {

    /**
     * Persistent store for the spawn, lobby and area settings that every handler below writes to.
     */
    private final DorokeiConfigManager configManager;
    /**
     * Rebuilt from config after each lobby, area or link change, so its in-memory lobbies match
     * what was just saved.
     */
    private final DorokeiGameInstanceManager instanceManager;

    public DorokeiSetupCommandHandler(DorokeiConfigManager configManager, DorokeiGameInstanceManager instanceManager) {
        this.configManager = configManager;
        this.instanceManager = instanceManager;
    }

    /**
     * Console senders get an error and true. Returning false when the first argument is missing or
     * not "setup" makes Bukkit print the command's usage text. A bare "setup" with no second
     * argument shows the help list.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // プレイヤーのみ実行可能
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "このコマンドはプレイヤーのみ実行できます。");
            return true;
        }

        // setup サブコマンド
        if (args.length == 0 || !args[0].equalsIgnoreCase("setup")) {
            return false;
        }

        if (args.length < 2) {
            showSetupHelp(player);
            return true;
        }

        // Lowercased so "SPAWN" and "Spawn" match the same case; any unknown value falls through
        // to the help list.
        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "spawn" -> {
                return handleSetSpawn(player, args);
            }
            case "lobby" -> {
                return handleSetLobby(player, args);
            }
            case "area" -> {
                return handleSetArea(player, args);
            }
            case "link" -> {
                return handleLink(player, args);
            }
            default -> {
                showSetupHelp(player);
                return true;
            }
        }
    }

    /**
     * セットアップヘルプを表示
     */
    private void showSetupHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "==== ドロケイ セットアップコマンド ====");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup spawn" + ChatColor.WHITE + " - 初期リスポーン地点を設定");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup lobby <ID> [名前]" + ChatColor.WHITE + " - ロビー地点を設定");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> pos1 [名前]" + ChatColor.WHITE + " - エリア開始点を設定");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> pos2" + ChatColor.WHITE + " - エリア終了点を設定");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup area <ID> jail" + ChatColor.WHITE + " - エリアの牢獄を設定");
        player.sendMessage(ChatColor.YELLOW + "/dorokei setup link <ロビーID> <エリアID>" + ChatColor.WHITE + " - ロビーとエリアを紐付け");
    }

    /**
     * 初期スポーン地点設定
     */
    private boolean handleSetSpawn(Player player, String[] args) {
        // Uses the player's current position as-is, including world, yaw and pitch; the extra
        // arguments are ignored.
        Location loc = player.getLocation();
        configManager.setSpawnLocation(loc);
        
        player.sendMessage(ChatColor.GREEN + "初期リスポーン地点を設定しました。");
        player.sendMessage(ChatColor.GRAY + "座標: " + formatLocation(loc));
        return true;
    }

    /**
     * ロビー設定
     */
    private boolean handleSetLobby(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "使用方法: /dorokei setup lobby <ID> [名前]");
            return true;
        }

        String lobbyId = args[2];
        // All words after the id become the name. For example, "setup lobby l1 Main Hall" gives
        // name "Main Hall", while "setup lobby l1" falls back to the id "l1".
        String lobbyName = args.length >= 4 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : lobbyId;
        Location loc = player.getLocation();

        // Passes a fixed 20 and null as the last argument, where handleLink passes the chosen area
        // id in that position.
        configManager.setLobby(lobbyId, lobbyName, loc, 20, null);

        player.sendMessage(ChatColor.GREEN + "ロビー「" + lobbyName + "」(" + lobbyId + ") を設定しました。");
        player.sendMessage(ChatColor.GRAY + "座標: " + formatLocation(loc));
        player.sendMessage(ChatColor.YELLOW + "エリアと紐付けるには: /dorokei setup link " + lobbyId + " <エリアID>");

        // インスタンスマネージャーをリロード
        instanceManager.loadFromConfig();
        return true;
    }

    /**
     * エリア設定
     */
    private boolean handleSetArea(Player player, String[] args) {
        // Requires both the area id (args[2]) and the point type (args[3]). Without both, all
        // three usage forms are listed.
        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "使用方法:");
            player.sendMessage(ChatColor.YELLOW + "  /dorokei setup area <ID> pos1 [名前]");
            player.sendMessage(ChatColor.YELLOW + "  /dorokei setup area <ID> pos2");
            player.sendMessage(ChatColor.YELLOW + "  /dorokei setup area <ID> jail");
            return true;
        }

        String areaId = args[2];
        // Lowercased so "POS1" or "Jail" are accepted.
        String posType = args[3].toLowerCase();
        Location loc = player.getLocation();

        switch (posType) {
            case "pos1" -> {
                // Same naming rule as lobbies, but the words start at args[4]. For example, "setup
                // area a1 pos1 North Field" gives "North Field", and otherwise the name is "a1".
                String areaName = args.length >= 5 ? String.join(" ", Arrays.copyOfRange(args, 4, args.length)) : areaId;
                configManager.setAreaPos1(areaId, areaName, loc);
                player.sendMessage(ChatColor.GREEN + "エリア「" + areaName + "」(" + areaId + ") の開始点を設定しました。");
                player.sendMessage(ChatColor.GRAY + "座標: " + formatLocation(loc));
                player.sendMessage(ChatColor.YELLOW + "次に: /dorokei setup area " + areaId + " pos2");
            }
            case "pos2" -> {
                // pos2 and jail take no name and only store a location under the given id.
                configManager.setAreaPos2(areaId, loc);
                player.sendMessage(ChatColor.GREEN + "エリア(" + areaId + ") の終了点を設定しました。");
                player.sendMessage(ChatColor.GRAY + "座標: " + formatLocation(loc));
                player.sendMessage(ChatColor.YELLOW + "次に: /dorokei setup area " + areaId + " jail");
            }
            case "jail" -> {
                configManager.setAreaJailLocation(areaId, loc);
                player.sendMessage(ChatColor.GREEN + "エリア(" + areaId + ") の牢獄を設定しました。");
                player.sendMessage(ChatColor.GRAY + "座標: " + formatLocation(loc));
            }
            // Returns before the reload, so an invalid point type leaves the instance manager
            // untouched.
            default -> {
                player.sendMessage(ChatColor.RED + "pos1, pos2, jail のいずれかを指定してください。");
                return true;
            }
        }

        // インスタンスマネージャーをリロード
        instanceManager.loadFromConfig();
        return true;
    }

    /**
     * ロビーとエリアのリンク
     */
    private boolean handleLink(Player player, String[] args) {
        // Needs both ids: args[2] is the lobby and args[3] is the area.
        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "使用方法: /dorokei setup link <ロビーID> <エリアID>");
            return true;
        }

        String lobbyId = args[2];
        String areaId = args[3];

        // 存在チェック
        if (!configManager.getLobbyIds().contains(lobbyId)) {
            player.sendMessage(ChatColor.RED + "ロビーが見つかりません: " + lobbyId);
            return true;
        }
        if (!configManager.getAreaIds().contains(areaId)) {
            player.sendMessage(ChatColor.RED + "エリアが見つかりません: " + areaId);
            return true;
        }

        // ロビー設定を更新
        Location lobbyLoc = configManager.getLobbyLocation(lobbyId);
        String lobbyName = configManager.getLobbyName(lobbyId);
        configManager.setLobby(lobbyId, lobbyName, lobbyLoc, 20, areaId);

        player.sendMessage(ChatColor.GREEN + "ロビー(" + lobbyId + ") とエリア(" + areaId + ") を紐付けました。");
        
        // インスタンスマネージャーをリロード
        instanceManager.loadFromConfig();
        return true;
    }

    /**
     * 座標文字列をフォーマット
     */
    private String formatLocation(Location loc) {
        // Rounds to one decimal place. For example, x=12.345, y=64.0, z=-3.96 in world "world"
        // gives "12.3, 64.0, -4.0 (world)".
        return String.format("%.1f, %.1f, %.1f (%s)", 
                loc.getX(), loc.getY(), loc.getZ(), loc.getWorld().getName());
    }
}

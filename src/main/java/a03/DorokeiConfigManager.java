/*
 * Reads and writes the plugin's config.yml through Bukkit's FileConfiguration. It holds one spawn
 * point, named lobbies, game areas given by two corner points plus a jail point, default and game
 * timing values, and cop counts per player count. The constructor loads the file at once, and
 * every setter writes into the in-memory config and saves it to disk immediately. Each location
 * getter returns null when its key is absent or its stored world is not loaded. Lobbies and areas
 * are stored as child sections under their ids in "lobbies" and "game-areas".
 */
package a03;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 設定ファイル管理クラス
 */
public class DorokeiConfigManager {
    private final JavaPlugin plugin;
    /**
     * Replaced on each loadConfig call with the plugin's freshly reloaded configuration.
     */
    private FileConfiguration config;

    public DorokeiConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * config.ymlを読み込む
     */
    public void loadConfig() {
        // Writes the bundled config.yml only if no file exists yet; reloadConfig then rereads the
        // file from disk, so edits made while the server ran are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();

        // A file without a version key gets the default values written into it, which overwrites
        // the spawn-location and defaults entries even if they were already present.
        if (!config.contains("version")) {
            createDefaultConfig();
        }
    }

    /**
     * 設定を保存
     */
    public void saveConfig() {
        plugin.saveConfig();
    }

    /**
     * デフォルト設定を作成
     */
    private void createDefaultConfig() {
        config.set("version", "3.0");
        config.set("spawn-location.world", "world");
        config.set("spawn-location.x", 0.0);
        config.set("spawn-location.y", 64.0);
        config.set("spawn-location.z", 0.0);
        config.set("defaults.cop-count", 1);
        config.set("defaults.game-time", 300);
        saveConfig();
    }

    // スポーン位置管理

    public Location getSpawnLocation() {
        // Returns null when the section is missing or the world named in spawn-location.world is
        // not loaded, rather than building a location without a world.
        if (!config.contains("spawn-location")) {
            return null;
        }

        String worldName = config.getString("spawn-location.world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = config.getDouble("spawn-location.x");
        double y = config.getDouble("spawn-location.y");
        double z = config.getDouble("spawn-location.z");

        return new Location(world, x, y, z);
    }

    /**
     * Only the world name and x/y/z are kept, so the yaw and pitch of loc are not saved and the
     * location read back faces a default direction.
     */
    public void setSpawnLocation(Location loc) {
        config.set("spawn-location.world", loc.getWorld().getName());
        config.set("spawn-location.x", loc.getX());
        config.set("spawn-location.y", loc.getY());
        config.set("spawn-location.z", loc.getZ());
        saveConfig();
    }

    // ロビー管理

    public Set<String> getLobbyIds() {
        ConfigurationSection section = config.getConfigurationSection("lobbies");
        if (section == null) {
            return new HashSet<>();
        }
        // Only direct child keys, that is the lobby ids themselves, not their nested fields.
        return section.getKeys(false);
    }

    public String getLobbyName(String lobbyId) {
        // Falls back to the id itself when no display name is stored.
        return config.getString("lobbies." + lobbyId + ".name", lobbyId);
    }

    public Location getLobbyLocation(String lobbyId) {
        if (!config.contains("lobbies." + lobbyId)) {
            return null;
        }

        String worldName = config.getString("lobbies." + lobbyId + ".world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = config.getDouble("lobbies." + lobbyId + ".x");
        double y = config.getDouble("lobbies." + lobbyId + ".y");
        double z = config.getDouble("lobbies." + lobbyId + ".z");

        return new Location(world, x, y, z);
    }

    public int getLobbyMaxPlayers(String lobbyId) {
        // Gives 20 when the lobby has no max-players entry.
        return config.getInt("lobbies." + lobbyId + ".max-players", 20);
    }

    /**
     * このロビーに紐づいたエリアIDを取得
     */
    public String getLinkedArea(String lobbyId) {
        // Null when the lobby has no linked area.
        return config.getString("lobbies." + lobbyId + ".linked-area");
    }

    public void setLobby(String lobbyId, String name, Location loc, int maxPlayers, String linkedArea) {
        config.set("lobbies." + lobbyId + ".name", name);
        config.set("lobbies." + lobbyId + ".world", loc.getWorld().getName());
        config.set("lobbies." + lobbyId + ".x", loc.getX());
        config.set("lobbies." + lobbyId + ".y", loc.getY());
        config.set("lobbies." + lobbyId + ".z", loc.getZ());
        config.set("lobbies." + lobbyId + ".max-players", maxPlayers);
        // Passing null leaves any previously stored linked area in place rather than clearing it.
        if (linkedArea != null) {
            config.set("lobbies." + lobbyId + ".linked-area", linkedArea);
        }
        saveConfig();
    }

    public void removeLobby(String lobbyId) {
        // Setting the whole section to null removes the lobby together with all its fields.
        config.set("lobbies." + lobbyId, null);
        saveConfig();
    }

    // ゲームエリア管理（pos1/pos2で2点指定方式）

    public Set<String> getAreaIds() {
        ConfigurationSection section = config.getConfigurationSection("game-areas");
        if (section == null) {
            return new HashSet<>();
        }
        return section.getKeys(false);
    }

    public String getAreaName(String areaId) {
        return config.getString("game-areas." + areaId + ".name", areaId);
    }

    /**
     * Coordinates come from pos1, but the world comes from the area-level world key, which only
     * setAreaPos1 writes.
     */
    public Location getAreaPos1(String areaId) {
        if (!config.contains("game-areas." + areaId + ".pos1")) {
            return null;
        }

        String worldName = config.getString("game-areas." + areaId + ".world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = config.getDouble("game-areas." + areaId + ".pos1.x");
        double y = config.getDouble("game-areas." + areaId + ".pos1.y");
        double z = config.getDouble("game-areas." + areaId + ".pos1.z");

        return new Location(world, x, y, z);
    }

    public Location getAreaPos2(String areaId) {
        if (!config.contains("game-areas." + areaId + ".pos2")) {
            return null;
        }

        String worldName = config.getString("game-areas." + areaId + ".world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = config.getDouble("game-areas." + areaId + ".pos2.x");
        double y = config.getDouble("game-areas." + areaId + ".pos2.y");
        double z = config.getDouble("game-areas." + areaId + ".pos2.z");

        return new Location(world, x, y, z);
    }

    /**
     * エリアの刑務所位置を取得
     */
    public Location getAreaJailLocation(String areaId) {
        // Like pos2, the jail point stores no world of its own and is resolved in the world saved
        // with pos1.
        if (!config.contains("game-areas." + areaId + ".jail-location")) {
            return null;
        }

        String worldName = config.getString("game-areas." + areaId + ".world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = config.getDouble("game-areas." + areaId + ".jail-location.x");
        double y = config.getDouble("game-areas." + areaId + ".jail-location.y");
        double z = config.getDouble("game-areas." + areaId + ".jail-location.z");

        return new Location(world, x, y, z);
    }

    /**
     * Also stores the area name and world; setAreaPos2 and setAreaJailLocation write no world, so
     * their points are read back in the world set here, whatever world their loc was in.
     */
    public void setAreaPos1(String areaId, String name, Location loc) {
        config.set("game-areas." + areaId + ".name", name);
        config.set("game-areas." + areaId + ".world", loc.getWorld().getName());
        config.set("game-areas." + areaId + ".pos1.x", loc.getX());
        config.set("game-areas." + areaId + ".pos1.y", loc.getY());
        config.set("game-areas." + areaId + ".pos1.z", loc.getZ());
        saveConfig();
    }

    public void setAreaPos2(String areaId, Location loc) {
        config.set("game-areas." + areaId + ".pos2.x", loc.getX());
        config.set("game-areas." + areaId + ".pos2.y", loc.getY());
        config.set("game-areas." + areaId + ".pos2.z", loc.getZ());
        saveConfig();
    }

    /**
     * エリアの刑務所位置を設定
     */
    public void setAreaJailLocation(String areaId, Location loc) {
        config.set("game-areas." + areaId + ".jail-location.x", loc.getX());
        config.set("game-areas." + areaId + ".jail-location.y", loc.getY());
        config.set("game-areas." + areaId + ".jail-location.z", loc.getZ());
        saveConfig();
    }

    public void removeArea(String areaId) {
        // Removes the area section with its corners and jail point.
        config.set("game-areas." + areaId, null);
        saveConfig();
    }

    // デフォルト設定

    public int getDefaultCopCount() {
        return config.getInt("defaults.cop-count", 1);
    }

    public int getDefaultGameTime() {
        return config.getInt("defaults.game-time", 300);
    }

    public void setDefaults(int copCount, int gameTime) {
        config.set("defaults.cop-count", copCount);
        config.set("defaults.game-time", gameTime);
        saveConfig();
    }

    // ゲーム設定管理

    public int getGameTime() {
        // Reads game-settings.game-time with a fallback of 480, a separate key from
        // defaults.game-time (fallback 300) read by getDefaultGameTime.
        return config.getInt("game-settings.game-time", 480);
    }

    public int getEscapePreparationTime() {
        // 30 seconds when unset.
        return config.getInt("game-settings.escape-preparation-time", 30);
    }

    public void setGameSettings(int gameTime, int escapePreparationTime) {
        config.set("game-settings.game-time", gameTime);
        config.set("game-settings.escape-preparation-time", escapePreparationTime);
        saveConfig();
    }

    // 警察人数配分システム

    public int getCopCountForPlayers(int playerCount) {
        // An explicit entry for this exact player count wins; -1 marks absence, so a configured -1
        // is treated as unset and falls through to the table below.
        int copCount = config.getInt("cop-allocation." + playerCount, -1);
        if (copCount != -1) {
            return copCount;
        }

        // デフォルト配分ロジック
        if (playerCount <= 2) return 1;
        // With the check above, the built-in table gives 1 cop up to 4 players, 2 for 5–6, 3 for
        // 7–8, 4 for 9–11, 5 for 12–14, 6 for 15–17 and 7 beyond; for example, 10 players with no
        // cop-allocation.10 entry get 4 cops.
        if (playerCount <= 4) return 1;
        if (playerCount <= 6) return 2;
        if (playerCount <= 8) return 3;
        if (playerCount <= 11) return 4;
        if (playerCount <= 14) return 5;
        if (playerCount <= 17) return 6;
        return 7;
    }

    public void setCopAllocation(int playerCount, int copCount) {
        // Stored with the player count as the key, e.g. cop-allocation.10, which
        // getCopCountForPlayers then prefers over the built-in table.
        config.set("cop-allocation." + playerCount, copCount);
        saveConfig();
    }
}

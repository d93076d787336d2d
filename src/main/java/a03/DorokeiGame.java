/*
 * Runs one round of a cops-and-robbers tag game on a Bukkit server. startGame checks the jail and
 * player count, shuffles the online players into cop and civilian UUID sets, builds the boss bar
 * and scoreboards, and hands startChase to the effect manager as the countdown callback.
 * startChase starts a once-per-second timer whose tick first spends the escape phase, when cops
 * cannot move, then counts the game clock down and refreshes displays. The two event handlers turn
 * hits between participants into captures or rescues and keep players inside the game area.
 * running is only set false in endGame, which empties all four sets so the same object can start
 * another round.
 */
package a03;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

// ドロケイゲーム本体（1ゲーム分の進行）
public class DorokeiGame implements Listener {

    /**
     * Role labels: getRole returns one of these, startGame compares with equals to choose colour
     * and subtitle, and removePlayer splices them into its early-end message.
     */
    private static final String COP = "警官";
    private static final String CIVILIAN = "市民";

    private final JavaPlugin plugin;
    private final DorokeiEffectManager effectManager;
    private final DorokeiScoreboardManager scoreboardManager;
    /**
     * Not final because startGame builds a fresh bar sized to gameTime each round; null until the
     * first start and only used while a round is live.
     */
    private DorokeiBossBarManager bossBarManager;

    // === 設定 ===
    private int copCount;                   // 警官の人数
    private int gameTime;                   // ゲーム時間（秒）
    private int escapePreparationTime = 0;  // 逃走準備時間（秒）
    private Location jail;                  // 牢獄
    private DorokeiGameArea gameArea;       // ゲームエリア（旧方式ではなし）
    private String lobbyId;                 // ロビーID（旧方式ではなし）
    private Location returnLobbyLocation;   // 終了後の戻り先
    private Runnable onGameEndCallback;     // 終了時の処理

    // === 進行状態 ===
    private final Set<UUID> participants = new LinkedHashSet<>();
    /**
     * After startGame, cops and civilians split participants with no overlap, and jailed only ever
     * holds civilians, so comparing sizes is enough to detect a full jail.
     */
    private final Set<UUID> cops = new HashSet<>();
    private final Set<UUID> civilians = new HashSet<>();
    private final Set<UUID> jailed = new HashSet<>();
    private boolean running = false;
    /**
     * Stays null through the countdown and again after endGame; the handlers use null to tell the
     * countdown apart from the chase.
     */
    private BukkitRunnable gameTask;        // カウントダウン後の毎秒の処理
    /**
     * Only falls once the escape phase is over, so a round lasts escapePreparationTime plus
     * gameTime seconds after the countdown.
     */
    private int timeLeft;
    private int preparationLeft;

    // === コンストラクタ ===
    public DorokeiGame(JavaPlugin plugin) {
        this.plugin = plugin;
        this.effectManager = new DorokeiEffectManager(plugin);
        this.scoreboardManager = new DorokeiScoreboardManager(this);

        // The cast requires the plugin passed in to be a DorokeiGamePlugin; any other JavaPlugin
        // throws ClassCastException here.
        DorokeiConfigManager configManager = ((DorokeiGamePlugin) plugin).getConfigManager();
        this.copCount = configManager.getDefaultCopCount();
        this.gameTime = configManager.getDefaultGameTime();
    }

    // === 設定 ===
    public void setCops(int copCount) { this.copCount = copCount; }
    public void setTime(int seconds) { this.gameTime = seconds; }
    public void setJail(Location jail) { this.jail = jail; }
    public void setEscapePreparationTime(int seconds) { this.escapePreparationTime = seconds; }
    public void setGameArea(DorokeiGameArea gameArea) { this.gameArea = gameArea; }
    public void setLobbyId(String lobbyId) { this.lobbyId = lobbyId; }
    public void setReturnLobbyLocation(Location location) { this.returnLobbyLocation = location; }
    public void setOnGameEndCallback(Runnable callback) { this.onGameEndCallback = callback; }

    // === 参加者 ===
    public void addParticipant(Player player) {
        // A repeat join is absorbed by the set; startGame later keeps only those still online.
        participants.add(player.getUniqueId());
    }

    public boolean hasPlayer(UUID playerId) {
        return participants.contains(playerId);
    }

    public boolean isRunning() {
        return running;
    }

    // ゲーム中に抜けたプレイヤーを除外
    public void removePlayer(UUID playerId) {
        // An id that is not in this game changes nothing.
        if (!participants.remove(playerId)) return;
        cops.remove(playerId);
        civilians.remove(playerId);
        jailed.remove(playerId);

        // Before the round starts a leave only shrinks the roster.
        if (!running) return;
        // A side emptying ends the round before any capture check; if the only cop leaves, cops is
        // empty and the message names the cop role.
        if (cops.isEmpty() || civilians.isEmpty()) {
            endGame(ChatColor.YELLOW + (cops.isEmpty() ? COP : CIVILIAN) + "がいなくなったため、ゲームを終了します。");
        } else {
            // Removing a free civilian can make the counts meet: with three civilians and two
            // jailed, the free one leaving gives 2 == 2 and the cops win.
            endIfAllJailed();
        }
    }

    // 市民が全員捕まっていれば警官の勝利
    private void endIfAllJailed() {
        if (jailed.size() == civilians.size()) {
            endGame(ChatColor.RED + "全ての市民を逮捕！警官の勝利！");
        }
    }

    // === ゲーム開始 ===
    public void startGame() {
        // Each failed check only broadcasts a reason and returns, leaving running false and the
        // roster untouched.
        if (running) {
            Bukkit.broadcastMessage(ChatColor.RED + "既にゲームが実行中です。");
            return;
        }
        if (jail == null) {
            Bukkit.broadcastMessage(ChatColor.RED + "牢獄が設定されていません。/dorokei setjail で設定してください。");
            return;
        }

        // 参加者がいなければ（旧方式）オンラインの全員で遊ぶ
        List<Player> players = participants.isEmpty()
                ? new ArrayList<>(Bukkit.getOnlinePlayers()) : getOnline(participants);
        // getOnline has already dropped offline joiners, so the two-player minimum counts only
        // players online now.
        if (players.size() < 2) {
            Bukkit.broadcastMessage(ChatColor.RED + "プレイヤーが足りません。最低2人必要です。");
            return;
        }
        // At least one civilian must remain: with 4 players, copCount 4 is refused and copCount 3
        // leaves one civilian.
        if (copCount >= players.size()) {
            Bukkit.broadcastMessage(ChatColor.RED + "警官の人数(" + copCount + "人)が多すぎて市民がいません。");
            return;
        }

        // 役割をランダムに決める
        Collections.shuffle(players);
        // Rebuilt from the shuffled online list, which drops offline joiners and, in the
        // all-online case, fills the roster for the first time.
        participants.clear();
        // The first copCount shuffled players become cops: 5 players with copCount 2 gives indices
        // 0-1 as cops and 2-4 as civilians.
        for (int i = 0; i < players.size(); i++) {
            UUID id = players.get(i).getUniqueId();
            participants.add(id);
            (i < copCount ? cops : civilians).add(id);
        }

        // Set before the countdown, so removePlayer and the handlers already treat the round as
        // live.
        running = true;
        timeLeft = gameTime;
        bossBarManager = new DorokeiBossBarManager(gameTime);
        bossBarManager.createBossBar();

        for (Player p : players) {
            String role = getRole(p.getUniqueId());
            ChatColor roleColor = role.equals(COP) ? ChatColor.RED : ChatColor.GREEN;
            scoreboardManager.createScoreboard(p, role);
            bossBarManager.addPlayer(p);
            p.sendTitle(roleColor + "" + ChatColor.BOLD + role,
                    role.equals(COP) ? "市民を捕まえて牢獄へ送れ！" : "警官から逃げ切れ！", 10, 60, 10);
            p.sendMessage(ChatColor.GOLD + "あなたの役割は " + roleColor + role + ChatColor.GOLD + " です。");
        }
        // Draws the full time once before the timer's first tick.
        updateDisplays();

        plugin.getLogger().info("[Dorokei] ゲーム開始" + (lobbyId != null ? "（ロビー: " + lobbyId + "）" : "")
                + " 警官 " + cops.size() + "人 / 市民 " + civilians.size() + "人");

        // The chase only begins when the effect manager calls startChase back.
        effectManager.playCountdown(this::startChase);
    }

    // カウントダウン後：逃走準備を経て追跡開始
    private void startChase() {
        if (!running) return; // カウントダウン中に終了した

        preparationLeft = escapePreparationTime;
        // With no escape phase cops are released at once and tick goes straight to the game clock.
        if (preparationLeft > 0) {
            sendTo(civilians, ChatColor.GREEN + "逃げろ！警官は " + preparationLeft + " 秒後に動き出します！");
            sendTo(cops, ChatColor.RED + "逃走準備中です。" + preparationLeft + " 秒間は動けません。");
        } else {
            announceRelease();
        }

        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };
        // First run after 20 ticks, then every 20; at the server's 20 ticks per second that is one
        // call a second.
        gameTask.runTaskTimer(plugin, 20L, 20L);
    }

    // 警官の解放を全員に知らせる
    private void announceRelease() {
        sendTo(participants, ChatColor.RED + "" + ChatColor.BOLD + "警官が動き出した！");
    }

    // 1秒ごとの処理
    private void tick() {
        // 逃走準備中
        if (preparationLeft > 0) {
            // With 10 seconds of preparation and gameTime 300, ticks 1-10 drain preparation, tick
            // 10 announces the release, and timeLeft reaches 0 on tick 310.
            preparationLeft--;
            if (preparationLeft == 0) {
                announceRelease();
            }
            return;
        }

        timeLeft--;
        // Displays only update during the chase, so the bar and sidebar show the full time through
        // the escape phase.
        updateDisplays();
        effectManager.spawnJailParticles(jail);
        effectManager.spawnJailBeacon(jail);

        // 警官に逃走中の市民の位置を知らせる
        for (Player cop : getOnline(cops)) {
            // Each online cop gets a tracking particle for every free online civilian, plus a
            // heartbeat when that civilian is within 30 blocks.
            for (UUID civilianId : civilians) {
                Player civilian = Bukkit.getPlayer(civilianId);
                if (civilian == null || jailed.contains(civilianId)) continue;

                effectManager.spawnTrackingParticle(civilian, cop);
                if (cop.getLocation().distance(civilian.getLocation()) <= 30) {
                    effectManager.playHeartbeatSound(cop, civilian.getLocation());
                }
            }
        }

        // Using <= also ends a round started with gameTime 0 on its first chase tick.
        if (timeLeft <= 0) {
            endGame(ChatColor.GREEN + "時間切れ！市民の勝利！");
        }
    }

    // ボスバーと全員のスコアボードを更新
    private void updateDisplays() {
        bossBarManager.updateBossBar(timeLeft);
        for (Player p : getOnline(participants)) {
            scoreboardManager.updateScoreboard(p, getRole(p.getUniqueId()), timeLeft, civilians.size(), jailed.size());
        }
    }

    // === イベント ===

    // 逮捕と救出（参加者同士はダメージなし）
    @EventHandler
    public void onPlayerHit(EntityDamageByEntityEvent e) {
        if (!running) return;
        // Only direct player-on-player hits count; other damagers such as projectiles fall through
        // untouched.
        if (!(e.getDamager() instanceof Player attacker) || !(e.getEntity() instanceof Player victim)) return;

        UUID attackerId = attacker.getUniqueId();
        UUID victimId = victim.getUniqueId();
        // A hit with an outsider on either side keeps normal damage.
        if (!hasPlayer(attackerId) || !hasPlayer(victimId)) return;

        // Damage between participants is cancelled in every phase, including the countdown and
        // escape phase.
        e.setCancelled(true);

        // 追跡が始まるまでは何も起きない
        if (gameTask == null || preparationLeft > 0) return;

        // Hitting an already jailed civilian does nothing, so no capture is counted twice.
        if (cops.contains(attackerId) && civilians.contains(victimId) && !jailed.contains(victimId)) {
            // 逮捕
            jailed.add(victimId);
            victim.teleport(jail);
            effectManager.playCaptureEffect(victim);
            effectManager.applyJailEffects(victim);
            sendTo(participants, ChatColor.RED + victim.getName() + " が " + attacker.getName() + " に逮捕されました！"
                    + ChatColor.GRAY + "（捕獲済: " + jailed.size() + "/" + civilians.size() + "）");
            // With 3 civilians the third capture makes 3/3 and ends the round.
            endIfAllJailed();
        } else if (civilians.contains(attackerId) && !jailed.contains(attackerId) && jailed.contains(victimId)) {
            // 救出
            jailed.remove(victimId);
            // A rescue needs a free civilian hitting a jailed one; unlike capture, no teleport is
            // done.
            effectManager.removeJailEffects(victim);
            effectManager.playRescueEffect(victim, attacker);
            sendTo(participants, ChatColor.GREEN + attacker.getName() + " が " + victim.getName() + " を救出しました！");
        }
    }

    // 逃走準備中の警官の移動とエリア外への移動を止める
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        if (!running) return;
        UUID playerId = e.getPlayer().getUniqueId();
        if (!hasPlayer(playerId)) return;

        // Cops are held in place only once the timer exists and escape seconds remain.
        if (cops.contains(playerId) && gameTask != null && preparationLeft > 0) {
            e.setCancelled(true);
            return;
        }

        // Applies to every participant in every live phase, jailed players included.
        if (gameArea != null && !gameArea.contains(e.getTo())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(ChatColor.RED + "ゲームエリアの外には出られません！");
        }
    }

    // === ゲーム終了 ===
    // reason が null なら強制終了（コールバックなし）
    public void endGame(String reason) {
        // running goes false first, so a second call, for example from removePlayer, returns here.
        if (!running) return;
        running = false;

        // Also valid when called from inside tick; no later tick runs.
        if (gameTask != null) {
            gameTask.cancel();
            gameTask = null;
        }
        // Jail effects are lifted while jailed still holds the ids.
        for (Player p : getOnline(jailed)) {
            effectManager.removeJailEffects(p);
        }
        bossBarManager.removeBossBar();
        scoreboardManager.removeAll();

        // A forced end skips titles and messages but still teleports to returnLobbyLocation when
        // one is set.
        for (Player p : getOnline(participants)) {
            if (reason != null) {
                p.sendTitle(ChatColor.GOLD + "ゲーム終了", reason, 10, 70, 20);
                p.sendMessage(ChatColor.GOLD + "[ドロケイ] " + reason);
            }
            if (returnLobbyLocation != null) {
                p.teleport(returnLobbyLocation);
            }
        }

        // With participants empty, the next startGame falls back to every online player unless
        // someone joins first.
        participants.clear();
        cops.clear();
        civilians.clear();
        jailed.clear();

        // Runs last, after all state is reset, and never for a forced end.
        if (reason != null && onGameEndCallback != null) {
            onGameEndCallback.run();
        }
    }

    // === ユーティリティ ===
    private String getRole(UUID playerId) {
        // Any id not in cops, outsiders included, is reported as a civilian.
        return cops.contains(playerId) ? COP : CIVILIAN;
    }

    private List<Player> getOnline(Collection<UUID> ids) {
        List<Player> players = new ArrayList<>();
        for (UUID id : ids) {
            Player p = Bukkit.getPlayer(id);
            // Keeps the order of the given collection; ids of players who left are skipped, never
            // added as null.
            if (p != null && p.isOnline()) {
                players.add(p);
            }
        }
        return players;
    }

    private void sendTo(Collection<UUID> ids, String message) {
        for (Player p : getOnline(ids)) {
            p.sendMessage(message);
        }
    }
}

/*
 * Produces the game's sound, particle, title and potion-effect feedback for Bukkit players. It
 * covers a countdown that calls back when done, capture and rescue bursts, lasting jail effects,
 * and cues seen only by a cop tracking a civilian. All methods act at once on the given players or
 * locations except playCountdown, which schedules a repeating task on the plugin.
 */
package a03;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 演出・エフェクト担当
 */
public class DorokeiEffectManager {
    private final JavaPlugin plugin;

    public DorokeiEffectManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * カウントダウンを実行
     */
    public void playCountdown(Runnable onComplete) {
        // Runs every 20 ticks starting now: the first three runs show 3, 2 and 1; the fourth shows
        // START!, cancels the task and only then calls onComplete, about three seconds after the
        // call.
        new BukkitRunnable() {
            int count = 3;

            @Override
            public void run() {
                if (count > 0) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Title timings are in ticks: no fade-in, one second shown, half a second
                        // of fade-out.
                        p.sendTitle(ChatColor.YELLOW + "" + ChatColor.BOLD + count, "", 0, 20, 10);
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
                    }
                    count--;
                } else {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.sendTitle(ChatColor.GREEN + "" + ChatColor.BOLD + "START!", "", 0, 20, 10);
                        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
                    }
                    cancel();
                    if (onComplete != null) onComplete.run();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * 逮捕演出
     */
    public void playCaptureEffect(Player victim) {
        // 目潰し
        victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 10, 0, false, false, false));

        // 逮捕音（落雷）
        victim.playSound(victim.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);

        // 煙 + 赤いパーティクル
        Location loc = victim.getLocation().add(0, 1, 0);
        victim.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc, 30, 0.5, 0.5, 0.5, 0.05);
        victim.getWorld().spawnParticle(Particle.DUST, loc, 20, 0.5, 0.5, 0.5,
            new Particle.DustOptions(Color.RED, 2.0f));

        // 全員に逮捕音
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Played at each listener's own location, so every online player hears it regardless
            // of distance from the capture.
            p.playSound(p.getLocation(), Sound.ENTITY_IRON_GOLEM_HURT, 0.5f, 0.8f);
        }
    }

    /**
     * 牢獄エフェクト適用
     */
    public void applyJailEffects(Player prisoner) {
        // 鈍足
        prisoner.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, Integer.MAX_VALUE, 1, false, false, false));
        // 暗視
        prisoner.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
    }

    /**
     * 牢獄エフェクト解除
     */
    public void removeJailEffects(Player prisoner) {
        // Removes these effect types whatever their source, so slowness or night vision from
        // anything else is cleared too.
        prisoner.removePotionEffect(PotionEffectType.SLOWNESS);
        prisoner.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }

    /**
     * 牢獄の床にパーティクルを発生
     */
    public void spawnJailParticles(Location jailLoc) {
        // Null is ignored; otherwise the location is cloned so the caller's jail location is not
        // shifted, and the zero y spread keeps the smoke in a thin layer just above the floor.
        if (jailLoc == null) return;

        // 床面に煙を発生
        jailLoc.getWorld().spawnParticle(Particle.SMOKE,
            jailLoc.clone().add(0, 0.1, 0), 5, 1.5, 0, 1.5, 0.0);
    }

    /**
     * 救出演出
     */
    public void playRescueEffect(Player rescued, Player rescuer) {
        // getLocation returns a copy, so adding one block here moves only the effect point, to
        // chest height.
        Location loc = rescued.getLocation().add(0, 1, 0);

        // 爆発エフェクト
        rescued.getWorld().spawnParticle(Particle.EXPLOSION, loc, 1);

        // 花火パーティクル
        rescued.getWorld().spawnParticle(Particle.FIREWORK, loc, 30, 0.5, 0.5, 0.5, 0.1);

        // レベルアップ音
        rescued.playSound(rescued.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
        // Rescued and rescuer each hear this sound at their own location; the rescued player also
        // gets three seconds of Speed II with its icon shown.
        rescuer.playSound(rescuer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);

        // 救出されたプレイヤーに一時的なスピードを付与
        rescued.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 1, false, false, true));

        // 全員にベル音
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.BLOCK_BELL_USE, 0.7f, 1.5f);
        }
    }

    /**
     * 警察用：追跡パーティクル（距離に応じて色が変わる）
     */
    public void spawnTrackingParticle(Player civilian, Player cop) {
        Location civLoc = civilian.getLocation().add(0, 2.5, 0);

        // 市民の頭上に警察にだけ見えるパーティクルを表示
        // 距離に応じて色が変わる（近い=赤, 遠い=青）
        double distance = cop.getLocation().distance(civLoc);
        Color particleColor;
        // The cop's distance to the point 2.5 blocks above the civilian picks the colour: under 10
        // red, 10 up to 30 yellow, 30 or more blue; a cop 15 blocks away sees yellow.
        if (distance < 10) {
            particleColor = Color.RED;
        } else if (distance < 30) {
            particleColor = Color.YELLOW;
        } else {
            particleColor = Color.BLUE;
        }

        // Player.spawnParticle sends the particle to this cop only, so other players do not see
        // it.
        cop.spawnParticle(Particle.DUST, civLoc, 3, 0.2, 0.2, 0.2,
            new Particle.DustOptions(particleColor, 1.5f));
    }

    /**
     * 警察用：近接時の心拍音
     */
    public void playHeartbeatSound(Player cop, Location civilianLoc) {
        // Both players must be in the same world, since Location.distance throws otherwise.
        double distance = cop.getLocation().distance(civilianLoc);
        // Volume falls linearly to its 0.1 floor at 45 blocks, and pitch falls from 1.2 to 0.8 at
        // 30 blocks; at 15 blocks the volume is 0.7 and the pitch 1.0.
        float volume = (float) Math.max(0.1, 1.0 - (distance / 50.0));
        float pitch = (float) (0.8 + 0.4 * (1 - Math.min(distance / 30.0, 1.0)));

        cop.playSound(civilianLoc, Sound.BLOCK_NOTE_BLOCK_BASS, volume, pitch);
    }

    /**
     * 牢獄のビーコン演出
     */
    public void spawnJailBeacon(Location jailLoc) {
        // Null is ignored; jailLoc is cloned for every offset because Location.add changes the
        // object it is called on.
        if (jailLoc == null) return;

        // 上空のビーコン位置
        Location beaconLoc = jailLoc.clone().add(0, 10, 0);

        // ビジュアル的なビーコン表現（パーティクルで）
        beaconLoc.getWorld().spawnParticle(Particle.END_ROD, beaconLoc, 10, 0.3, 5.0, 0.3, 0.01);

        // オレンジ色の柱
        for (int i = 0; i < 10; i++) {
            // Orange dust at heights 0 through 9, two particles per level, forms the column under
            // the end-rod burst centred 10 blocks up.
            Location particleLoc = jailLoc.clone().add(0, i, 0);
            particleLoc.getWorld().spawnParticle(Particle.DUST, particleLoc, 2, 0.2, 0, 0.2,
                new Particle.DustOptions(Color.ORANGE, 1.0f));
        }
    }
}

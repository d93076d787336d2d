// Paper/Spigot サーバーの Bukkit API の代役（stand-in）: 受け取ったチャット・タイトル・テレポートを [名前] 付きで出す
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private boolean online;
    private Scoreboard scoreboard;
    // 効果ごとの切れる tick
    private final Map<PotionEffectType, Long> effectsUntil = new LinkedHashMap<>();
    // 前回の look から受け取った音とパーティクル（回数）
    private final Map<String, Integer> sounds = new LinkedHashMap<>();
    private final Map<String, Integer> particles = new LinkedHashMap<>();

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always true and fires no PlayerTeleportEvent; in Bukkit the event fires and a cancelled
     * teleport returns false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        server.print("[" + name + "] teleport: " + location);
        return true;
    }

    // 代役サーバーの move: 歩いて移動する（テレポートではない）
    public void moveTo(Location to) {
        location = to.clone();
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // A null subtitle throws here; Bukkit accepts null and leaves that line unchanged.
        server.print("[" + name + "] title: " + title + (subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        // Only the sound name is counted; nothing is played, and location, volume and pitch are
        // ignored.
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    public <T> void spawnParticle(Particle particle, Location at, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) {
        String color = data instanceof Particle.DustOptions dust ? "(" + dust.getColor() + ")" : "";
        particles.merge(particle + color, 1, Integer::sum);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // Only the expiry tick is kept; amplifier and flags play no part here.
        effectsUntil.put(effect.getType(), server.getScheduler().getCurrentTick() + effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effectsUntil.remove(type);
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    // 代役サーバーの look: 位置、効果、ボスバー、サイドバー、前回からの音とパーティクル
    public void look() {
        long now = server.getScheduler().getCurrentTick();
        effectsUntil.values().removeIf(until -> until <= now);
        sendMessage("location: " + location);
        sendMessage("effects: " + effectsUntil.keySet());
        for (BossBar bar : server.getBossBars()) {
            if (bar.isVisible() && bar.getPlayers().contains(this)) {
                sendMessage("boss bar: " + bar.getTitle() + " (" + bar.getColor() + ", "
                        + Math.round(bar.getProgress() * 100) + "%)");
            }
        }
        Objective sidebar = scoreboard == null ? null : scoreboard.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            sendMessage("sidebar: " + sidebar.getDisplayName());
            List<String> entries = new ArrayList<>(scoreboard.getEntries());
            entries.sort(Comparator.comparingInt(entry -> -sidebar.getScore(entry).getScore()));
            for (String entry : entries) {
                if (!ChatColor.stripColor(entry).isEmpty()) {
                    sendMessage("  " + entry);
                }
            }
        }
        sendMessage("sounds: " + sounds);
        sendMessage("particles: " + particles);
        sounds.clear();
        particles.clear();
    }
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    private final Server server;
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block());
    }

    // この世界にいるオンラインのプレイヤー全員にパーティクルを見せる
    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) {
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                p.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, data);
            }
        }
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // The extra value is dropped here; Bukkit passes it on as the particle's extra, often its
        // speed.
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, (Object) null);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, 0, 0, 0, (Object) null);
    }
}

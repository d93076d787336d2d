// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

public enum Particle {
    DUST, SMOKE, LARGE_SMOKE, EXPLOSION, FIREWORK, END_ROD;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}

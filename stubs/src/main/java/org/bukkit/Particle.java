// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

public enum Particle {
    DUST, SMOKE, LARGE_SMOKE, EXPLOSION, FIREWORK, END_ROD;

    public static class DustOptions {
        private final Color color;

        /**
         * The size is dropped here; Bukkit's DustOptions keeps it and offers getSize.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }
}

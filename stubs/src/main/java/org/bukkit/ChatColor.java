// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit;

/**
 * Bukkit also has DARK_GREEN, ITALIC and more; absent here.
 */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'),
    YELLOW('e'), WHITE('f'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    // 色コード（§x）を取り除く
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    // 写しをブロックに書き戻す
    public boolean update() {
        return true;
    }
}

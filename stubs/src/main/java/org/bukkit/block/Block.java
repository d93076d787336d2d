// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.block;

import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    // 看板の4行（看板でなければ null）
    String[] signLines;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    // ブロックの今の状態の写し
    public BlockState getState() {
        return signLines == null ? new BlockState(this) : new Sign(this, signLines.clone());
    }
}

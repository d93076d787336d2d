// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.block;

/**
 * A class here; Bukkit's Block is an interface.
 */
public class Block {
    // 看板の4行（看板でなければ null）
    String[] signLines;

    // ブロックの今の状態の写し
    public BlockState getState() {
        return signLines == null ? new BlockState(this) : new Sign(this, signLines.clone());
    }
}

// Paper/Spigot サーバーの Bukkit API の代役（stand-in）
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(Block block, String[] lines) {
        super(block);
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    /**
     * Always true, unlike Bukkit when the block type changed.
     */
    @Override
    public boolean update() {
        block.signLines = lines.clone();
        return true;
    }
}

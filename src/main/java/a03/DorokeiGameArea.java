/*
 * Holds a named rectangular area given by two corner locations plus a jail spot, answers whether a
 * location lies inside it, and formats its size for display.
 */
package a03;

import org.bukkit.Location;

// ドロケイゲームエリアデータクラス（pos1とpos2で囲む範囲）
public class DorokeiGameArea {

    // === フィールド ===
    private final String areaId;            // エリアID（/dorokei setup area <areaId>）
    private final String name;              // 表示名
    private final Location pos1;            // 開始点
    private final Location pos2;            // 終了点
    private final Location jailLocation;    // 牢獄の位置

    // === コンストラクタ ===
    public DorokeiGameArea(String areaId, String name, Location pos1, Location pos2, Location jailLocation) {
        this.areaId = areaId;
        this.name = name;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.jailLocation = jailLocation;
    }

    // === ゲッター ===
    public String getAreaId() { return areaId; }
    public String getName() { return name; }
    public Location getJailLocation() { return jailLocation; }

    // 位置がエリア内か（同じワールドで、x・zが両端を含めてpos1とpos2の間）
    public boolean contains(Location loc) {
        // Only pos1's world is compared, so a location in any other world is outside even when its
        // x and z fit.
        if (!loc.getWorld().equals(pos1.getWorld())) {
            return false;
        }
        int x = loc.getBlockX();
        int z = loc.getBlockZ();
        // Height is ignored, and min/max make corner order irrelevant: corners at x 10 and -5
        // accept x from -5 to 10.
        return x >= Math.min(pos1.getBlockX(), pos2.getBlockX()) && x <= Math.max(pos1.getBlockX(), pos2.getBlockX())
            && z >= Math.min(pos1.getBlockZ(), pos2.getBlockZ()) && z <= Math.max(pos1.getBlockZ(), pos2.getBlockZ());
    }

    // サイズ情報（x方向とz方向のブロック数、両端を含む 例: 31x41）
    public String getSizeInfo() {
        // Block coordinates floor first, so corners at x 0.9 and 30.2 still give width 31.
        int width = Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1;
        int depth = Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1;
        return width + "x" + depth;
    }
}

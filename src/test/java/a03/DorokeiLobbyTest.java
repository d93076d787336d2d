/*
 * Checks lobby handling end to end: setup and list output, joining and leaving by command and by
 * sign, logging out while waiting, and reloading saved lobbies and areas after a server restart.
 */
package a03;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.block.Sign;
import org.junit.jupiter.api.Test;

// セットアップ・一覧・参加・退出・看板・ログアウト・再起動
class DorokeiLobbyTest extends StandInTest {

    @Test
    void setupThenListShowsLobbyWithItsAreaAndSize() {
        assertTrue(setUpLobby().contains("[alice] ロビー(L) とエリア(A) を紐付けました。"));
        String out = run("/dorokei list");
        assertTrue(out.contains("■ L (L) [待機中]"), out);
        assertTrue(out.contains("  エリア: A"), out);
        assertTrue(out.contains("■ 広場 (A)"), out);
        // Area A's corners are x 0 to 30 and z 10 to 50, counted inclusively: 30 − 0 + 1 = 31 by
        // 50 − 10 + 1 = 41.
        assertTrue(out.contains("  サイズ: 31x41"), out);

        assertTrue(run("alice /dorokei setup link X A").contains("[alice] ロビーが見つかりません: X"));
    }

    @Test
    void joinTeleportsToLobbyAndLeaveReturnsToWhereThePlayerStood() {
        setUpLobby();
        String out = run("login bob", "move bob 5 64 5", "bob /dorokei join L");
        assertTrue(out.contains("[bob] teleport: world 0.0 64.0 0.0"), out);
        assertTrue(out.contains("[bob] ロビー「L」に参加しました！"), out);

        out = run("bob /dorokei leave");
        // Leave returns bob to 5 64 5, where he stood when he joined.
        assertTrue(out.contains("[bob] teleport: world 5.0 64.0 5.0"), out);
        assertTrue(out.contains("[bob] ロビーから退出しました。"), out);

        assertTrue(run("bob /dorokei join Z").contains("[bob] ロビーが見つかりません: Z"));
    }

    @Test
    void joinSignJoinsAndLeaveSignLeaves() {
        setUpLobby();
        // The second sign line names the lobby, and an unknown lobby is rejected when the sign is
        // placed.
        assertTrue(run("sign alice 1 64 1 [Dorokei]|Z||").contains("[alice] ロビーが見つかりません: Z"));

        String out = run("sign alice 1 64 1 [Dorokei]|L||", "login bob", "move bob 3 64 3", "click bob 1 64 1");
        assertTrue(out.contains("[alice] ドロケイ参加看板を設置しました！"), out);
        assertTrue(out.contains("[bob] ロビー「L」に参加しました！"), out);
        Sign sign = (Sign) server.getWorld("world").getBlockAt(1, 64, 1).getState();
        // The fourth line starts with two characters that substring(2) skips; after them it counts
        // bob as 1 of 20.
        assertEquals("1/20人", sign.getLine(3).substring(2));

        out = run("sign alice 2 64 2 [DorokeiLeave]|||", "click bob 2 64 2");
        assertTrue(out.contains("[bob] teleport: world 3.0 64.0 3.0"), out);
        assertTrue(out.contains("[bob] ロビーから退出しました。"), out);
    }

    @Test
    void quitWhileWaitingLeavesLobbyAndLoginPutsPlayerBack() {
        setUpLobby();
        String out = run("login bob", "move bob 7 64 7", "bob /dorokei join L", "quit bob");
        assertTrue(out.contains("[Dorokei] bob がロビー待機中にログアウトしました。"), out);
        assertTrue(run("/dorokei list").contains("  参加者: 0/20"));

        // The return happens on the 20th tick after login, not before.
        assertFalse(run("login bob", "tick 19").contains("teleport"));
        out = run("tick 1");
        assertTrue(out.contains("[bob] teleport: world 7.0 64.0 7.0"), out);
        assertTrue(out.contains("[bob] [ドロケイ] 前回ログアウトしたため、元の位置に戻りました。"), out);
    }

    @Test
    void restartLoadsTheLobbiesAndAreasSetUpBefore() throws Exception {
        setUpLobby();
        // The new server reuses the same temp directory, so the lobby and area must come back from
        // what was saved there.
        server.stop();
        start();
        String out = run("/dorokei list");
        assertTrue(out.contains("■ L (L) [待機中]"), out);
        assertTrue(out.contains("  サイズ: 31x41"), out);
    }
}

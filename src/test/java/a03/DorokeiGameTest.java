/*
 * Plays whole dorokei rounds by typing commands, moves, hits and ticks into the StandInServer and
 * searching the printed text. Most tests build lobby L and area A with setUpLobby and set the game
 * length and head start through config() before starting. The cop is not fixed by the test, so
 * copOf finds it from the role message, and later steps use that name and the other one.
 */
package a03;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// ゲームの進行（カウントダウンは 61 tick で START、その後 20 tick ごとに1秒）
class DorokeiGameTest extends StandInTest {

    @Test
    void lobbyGameCopCatchesTheCivilianAndCopsWin() {
        setUpLobby();
        // 60 seconds of play and a 2-second head start: after the 61-tick countdown the cop stays
        // frozen for 2 × 20 = 40 ticks, which is why the next step runs exactly tick 40.
        config().setGameSettings(60, 2);
        String out = startTwoPlayerGame();
        // Both players start at 20 64 20, the jail point setUpLobby gave area A.
        assertTrue(out.contains("[alice] teleport: world 20.0 64.0 20.0"), out);
        assertTrue(out.contains("[bob] teleport: world 20.0 64.0 20.0"), out);
        String cop = copOf(out, "alice", "bob");
        String civilian = cop.equals("alice") ? "bob" : "alice";

        // 逃走準備中：警官は動けず、捕まえられない
        out = run("tick 61", "move " + cop + " 21 64 21", "move " + civilian + " 25 64 25", "hit " + cop + " " + civilian);
        assertTrue(out.contains("[" + cop + "] (move cancelled)"), out);
        assertFalse(out.contains("[" + civilian + "] (move cancelled)"), out);
        assertFalse(out.contains("逮捕"), out);

        // These 40 ticks end the head start, so the same hit that did nothing before is now an
        // arrest.
        out = run("tick 40", "hit " + cop + " " + civilian);
        assertTrue(out.contains("警官が動き出した！"), out);
        // The arrest sends the civilian to the jail, and with no civilian free the cops win and
        // everyone returns to 0 64 0.
        assertTrue(out.contains("[" + civilian + "] teleport: world 20.0 64.0 20.0"), out);
        assertTrue(out.contains(civilian + " が " + cop + " に逮捕されました！"), out);
        assertTrue(out.contains("[" + cop + "] [ドロケイ] 全ての市民を逮捕！警官の勝利！"), out);
        assertTrue(out.contains("[" + cop + "] teleport: world 0.0 64.0 0.0"), out);
        assertTrue(out.contains("[" + civilian + "] teleport: world 0.0 64.0 0.0"), out);

        out = run("tick 5");
        assertTrue(out.contains("[alice] ロビーに自動再参加しました！"), out);
        assertTrue(out.contains("[bob] ロビーに自動再参加しました！"), out);
    }

    @Test
    void civilianFreesAJailedOneAndCiviliansWinWhenTimeRunsOut() {
        setUpLobby();
        // A 3-second game with no head start, so a hit right after the countdown already arrests.
        config().setGameSettings(3, 0);
        String out = run("login bob", "login carol", "alice /dorokei join L", "bob /dorokei join L",
                "carol /dorokei join L", "/dorokei gamestart L", "tick 61");
        String cop = copOf(out, "alice", "bob", "carol");
        String[] civilians = {"alice", "bob", "carol"};
        civilians = java.util.Arrays.stream(civilians).filter(name -> !name.equals(cop)).toArray(String[]::new);

        out = run("hit " + cop + " " + civilians[0], "look " + civilians[0]);
        assertTrue(out.contains(civilians[0] + " が " + cop + " に逮捕されました！"), out);
        assertTrue(out.contains("SLOWNESS"), out);

        out = run("hit " + civilians[1] + " " + civilians[0], "look " + civilians[0]);
        assertTrue(out.contains(civilians[1] + " が " + civilians[0] + " を救出しました！"), out);
        assertFalse(out.contains("SLOWNESS"), out);

        out = run("look " + cop, "tick 20", "look " + cop);
        assertTrue(out.contains("[" + cop + "]   残り時間: 00:03"), out);
        assertTrue(out.contains("[" + cop + "]   残り時間: 00:02"), out);
        assertTrue(out.contains("DUST(RED)"), out);
        // 20 ticks of the 3 seconds have passed, so 40 more make 60 ticks = 3 seconds and the
        // civilians win on time.
        assertTrue(run("tick 40").contains("[" + cop + "] [ドロケイ] 時間切れ！市民の勝利！"));
    }

    @Test
    void quittingEndsTheGameWhenItsSideIsEmpty() {
        setUpLobby();
        config().setGameSettings(60, 0);
        String cop = copOf(startTwoPlayerGame(), "alice", "bob");
        String civilian = cop.equals("alice") ? "bob" : "alice";

        // With one cop, that cop quitting leaves the cops' side empty and ends the game at once.
        String out = run("tick 61", "quit " + cop);
        assertTrue(out.contains("[" + civilian + "] [ドロケイ] 警官がいなくなったため、ゲームを終了します。"), out);
        assertTrue(out.contains("[" + civilian + "] teleport: world 0.0 64.0 0.0"), out);

        out = run("login " + cop, "tick 20");
        // After login and 20 ticks the cop is back where they stood before joining L.
        String where = cop.equals("alice") ? "1.0 64.0 1.0" : "2.0 64.0 2.0";
        assertTrue(out.contains("[" + cop + "] teleport: world " + where), out);
    }

    @Test
    void legacyCommandsRunAGameWithTheOnlinePlayers() {
        String out = run("login alice", "login bob", "/dorokei start", "/dorokei setjail");
        assertTrue(out.contains("牢獄が設定されていません。/dorokei setjail で設定してください。"), out);
        assertTrue(out.contains("プレイヤーのみ使用可能です"), out);

        out = run("/dorokei setpolice 1", "/dorokei settime 2", "move alice 5 64 5", "alice /dorokei setjail",
                "/dorokei start");
        assertTrue(out.contains("警官人数を 1 人に設定しました"), out);
        assertTrue(out.contains("ゲーム時間を 0分2秒 に設定しました"), out);
        copOf(out, "alice", "bob");

        // 61 countdown ticks plus 2 seconds × 20 = 101 ticks reach the end of the game.
        assertTrue(run("tick 101").contains("時間切れ！市民の勝利！"));
    }

    @Test
    void participantCannotLeaveTheArea() {
        setUpLobby();
        config().setGameSettings(60, 0);
        startTwoPlayerGame();
        // Area A spans x 0 to 30 and z 10 to 50, so 30 64 50 is on its edge and allowed while x 31
        // is refused, leaving alice at 30 64 50.
        String out = run("tick 61", "move alice 30 64 50", "move alice 31 64 50", "look alice");
        assertTrue(out.contains("[alice] ゲームエリアの外には出られません！"), out);
        assertTrue(out.contains("[alice] location: world 30.0 64.0 50.0"), out);
    }

    @Test
    void copCountComesFromTheConfigElseTheDefaultTable() {
        // Without an override the count comes from a built-in table; setCopAllocation then
        // overrides it for 5 players.
        assertEquals(1, config().getCopCountForPlayers(4));
        assertEquals(2, config().getCopCountForPlayers(5));
        assertEquals(4, config().getCopCountForPlayers(11));
        assertEquals(7, config().getCopCountForPlayers(30));
        config().setCopAllocation(5, 3);
        assertEquals(3, config().getCopCountForPlayers(5));
    }

    @Test
    void gamestartRefusesALobbyWithOnePlayerOrNoArea() {
        setUpLobby();
        String out = run("alice /dorokei join L", "/dorokei gamestart L");
        assertTrue(out.contains("[alice] プレイヤーが足りません。最低2人必要です。"), out);
        assertTrue(out.contains("ゲームを開始できませんでした。"), out);

        out = run("alice /dorokei setup lobby M", "login bob", "alice /dorokei join M", "bob /dorokei join M",
                "/dorokei gamestart M");
        assertTrue(out.contains("[alice] ゲームエリアが設定されていません。"), out);
    }
}

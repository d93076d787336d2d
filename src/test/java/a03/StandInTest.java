/*
 * Gives each test a new StandInServer in a JUnit temp directory and captures everything it prints.
 * run feeds actions one at a time and returns only the text they produced, and the helpers build
 * the usual lobby, start a two-player game and find the cop.
 */
package a03;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// 代役サーバーにプラグインを plugin.yml から読み込ませ、README の操作を打ち込むテストの土台
abstract class StandInTest {
    @TempDir
    File directory;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandInServer server;

    /**
     * Tests call this again to restart: a new server on the same directory, with the print buffer
     * kept.
     */
    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(directory, new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.start();
    }

    // 操作を順に実行し、その間に出た行を返す
    String run(String... actions) {
        // Clearing first keeps earlier output out of the returned text.
        printed.reset();
        for (String action : actions) {
            server.run(action);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    DorokeiConfigManager config() {
        return ((DorokeiGamePlugin) server.getPlugin()).getConfigManager();
    }

    // ロビー L（0 64 0）とエリア A（0,10〜30,50、牢獄 20 64 20）を作って紐付ける
    String setUpLobby() {
        return run("login alice", "alice /dorokei setup spawn", "alice /dorokei setup lobby L",
                "move alice 0 64 10", "alice /dorokei setup area A pos1 広場",
                "move alice 30 70 50", "alice /dorokei setup area A pos2",
                "move alice 20 64 20", "alice /dorokei setup area A jail",
                "alice /dorokei setup link L A");
    }

    // alice（1 64 1 から）と bob（2 64 2 から）がロビー L に入り、ゲームを始める
    String startTwoPlayerGame() {
        return run("login bob", "move alice 1 64 1", "move bob 2 64 2",
                "alice /dorokei join L", "bob /dorokei join L", "/dorokei gamestart L");
    }

    // 役割のメッセージから警官を探す
    static String copOf(String out, String... names) {
        for (String name : names) {
            if (out.contains("[" + name + "] あなたの役割は 警官 です。")) {
                return name;
            }
        }
        // Fails the test with the whole output when no player got the cop role.
        throw new AssertionError("警官がいない: " + out);
    }
}

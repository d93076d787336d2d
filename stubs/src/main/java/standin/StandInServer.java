// Paper/Spigot サーバーの代役（stand-in）: plugin.yml のプラグインを読み込み、操作を1行ずつ実行する
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {
    private final File directory;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }
    };
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;

    public StandInServer(File directory, PrintStream out) {
        super(out);
        this.directory = directory;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        server.stop();
    }

    // plugin.yml を読み、main クラスを作って onEnable を呼ぶ
    @SuppressWarnings("unchecked")
    public void start() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(directory, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    // 操作を1行実行する（README の一覧）
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            command(console, words, 0);
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            command(online(words[0]), words, 1);
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "login" -> {
                Player player = getPlayer(words[1]);
                player.setOnline(true);
                // The join line is printed with fixed text before the event runs, so unlike a real
                // server a plugin cannot change or hide it through the event.
                print(player.getName() + " joined the game");
                event(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = online(words[1]);
                event(new PlayerQuitEvent(player));
                player.setOnline(false);
                // The quit line is also fixed text, so the event cannot change or hide it.
                print(player.getName() + " left the game");
            }
            case "move" -> {
                Player player = online(words[1]);
                Location to = new Location(getWorld("world"), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                PlayerMoveEvent move = new PlayerMoveEvent(player, player.getLocation(), to);
                event(move);
                if (move.isCancelled()) {
                    print("[" + player.getName() + "] (move cancelled)");
                } else {
                    player.moveTo(to);
                }
            }
            // No damage follows this event, cancelled or not, whereas a real server applies the
            // damage when the event is not cancelled.
            case "hit" -> event(new EntityDamageByEntityEvent(online(words[1]), online(words[2])));
            case "sign" -> {
                String[] lines = Arrays.copyOf(line.trim().split("\\s+", 6)[5].split("\\|", -1), 4);
                Arrays.setAll(lines, i -> lines[i] == null ? "" : lines[i]);
                SignChangeEvent change = new SignChangeEvent(block(words), online(words[1]), lines);
                event(change);
                // The sign takes the event's lines even when a plugin cancelled the change, which
                // a real server would drop.
                new Sign(change.getBlock(), change.getLines()).update();
            }
            case "click" -> event(new PlayerInteractEvent(online(words[1]), Action.RIGHT_CLICK_BLOCK, block(words)));
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    getScheduler().tick();
                }
            }
            case "look" -> online(words[1]).look();
            default -> print("Unknown action: " + line);
        }
    }

    // plugin.yml にあるコマンドだけをプラグインに渡す（false なら usage を返す）
    private void command(CommandSender sender, String[] words, int start) {
        String label = words[start].substring(1).toLowerCase();
        Map<String, Object> spec = commands.get(label);
        if (spec == null) {
            sender.sendMessage("Unknown command: /" + label);
            return;
        }
        String[] args = Arrays.copyOfRange(words, start + 1, words.length);
        if (!plugin.onCommand(sender, new Command(label), label, args) && spec.get("usage") != null) {
            sender.sendMessage(spec.get("usage").toString().replace("<command>", label));
        }
    }

    private void event(Event event) {
        getPluginManager().callEvent(event);
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (!player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Block block(String[] words) {
        return getWorld("world").getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                Integer.parseInt(words[4]));
    }
}

// Stand-in of the Minecraft server: a console that loads a plug-in jar (see the README)
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import stubs.Discord;

public class Server implements BukkitScheduler {

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private Discord discord;
    private String ip;
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        Server server = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); ; line = in.readLine()) {
            try {
                server.console(line == null ? "stop" : line);
            } catch (ExecutionException e) {
                e.getCause().printStackTrace(System.out);
            }
        }
    }

    // Arguments: the plug-in jar, Discord's bot token, SpigotMC's latest version, the server's IP
    public static Server start(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server();
        Discord discord = server.discord = new Discord(args[1]);
        discord.web.createContext("/legacy/update.php", exchange -> Discord.answer(exchange, 200, args[2]));
        discord.web.createContext("/api/v2/data/", exchange -> {
            System.out.println("bStats: " + new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), "UTF-8"));
            Discord.answer(exchange, 200, "{}");
        });
        server.ip = args.length > 3 ? args[3] : "";
        Bukkit.server = server;
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
        String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
        server.thread.submit(() -> {
            try {
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
                plugin.onEnable();
                plugin.setEnabled(true);
                server.plugin = plugin;
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }).get();
        return server;
    }

    public void console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        Player player = players.get(words[0]);
        thread.submit(() -> {
            if (line.equals("stop")) {
                if (plugin != null) {
                    plugin.onDisable();
                }
                System.exit(0);
            } else if (words[0].equals("voice")) {
                discord.voice(words[1], words[2]);
            } else if (words[0].equals("join")) {
                players.put(words[1], new Player(words[1], line.endsWith(" op")));
                event(new PlayerJoinEvent(players.get(words[1])));
            } else if (player != null && words[1].startsWith("/")) {
                String[] command = line.substring(words[0].length() + 2).split(" ");
                PluginCommand pluginCommand = plugin == null ? null : plugin.getCommand(command[0]);
                if (pluginCommand == null) {
                    player.sendMessage("Unknown command.");
                } else {
                    pluginCommand.execute(player, command[0], Arrays.copyOfRange(command, 1, command.length));
                }
            } else if (player != null && words[1].endsWith("click")) {
                player.setSneaking(words[1].equals("shift-click"));
                // A second identical event stands for the off hand, as the server fires one per
                // hand, but the stub event carries no hand.
                event(new PlayerInteractAtEntityEvent(player, players.get(words[2])));
                event(new PlayerInteractAtEntityEvent(player, players.get(words[2])));
            } else {
                System.out.println("Unknown line or player: " + line);
            }
        }).get();
    }

    private void event(Object event) {
        if (plugin != null) {
            pluginManager.callEvent(event);
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Returns null, where Bukkit returns the scheduled task.
        thread.execute(task);
        return null;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // A fresh thread on each call and a null result, unlike Bukkit.
        new Thread(task).start();
        return null;
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A tick counts as 50 ms, and the result is null, unlike Bukkit's cancellable task.
        thread.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public String getIp() {
        return ip;
    }
}

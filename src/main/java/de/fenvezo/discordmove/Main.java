/*
 * Runs the plugin's startup and links Minecraft players to Discord users for voice moves. onEnable
 * prepares the data folder, the link file and the BotToken config entry, registers /discord, then
 * logs in to Discord through JDA and waits until it is ready. Only after a successful login are
 * the join listener, /move and the shift-click listener registered. The shared DiscordTag map is
 * then filled from the link file, and one repeating task is started per guild. Each task marks
 * online players green or red by whether their linked tag sits in the Move Me voice channel, and
 * creates that channel when it is missing.
 */
package de.fenvezo.discordmove;

import de.fenvezo.discordmove.commands.DiscordCMD;
import de.fenvezo.discordmove.commands.MoveCommand;
import de.fenvezo.discordmove.listeners.JoinListener;
import de.fenvezo.discordmove.listeners.MoveListener;
import de.fenvezo.discordmove.utils.Config;
import de.fenvezo.discordmove.utils.Metrics;
import de.fenvezo.discordmove.utils.UpdateChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.VoiceChannel;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Main extends JavaPlugin {

    /**
     * Maps a Minecraft player UUID to a Discord tag such as NAME#0000. It is filled here, by
     * /discord and on every join, and read by the move features and the status task; entries are
     * only added or replaced, never removed.
     */
    public static HashMap<UUID, String> DiscordTag = new HashMap<>();
    /**
     * Holds one UUID:tag line per /discord use. A player who linked twice has two lines, and
     * rereading lets the later line overwrite the earlier one in DiscordTag.
     */
    public static File log = new File("./plugins/DiscordMove/DiscordMove.txt");
    /**
     * Set first in onEnable so getPlugin returns this instance to listeners that run after
     * enabling.
     */
    private static Main plugin;

    public void onEnable() {
        plugin = this;
        int pluginId = 9828;
        Metrics metrics = new Metrics(this, pluginId);
        new Config();

        // The folder must exist before createNewFile, which throws an IOException when the parent
        // directory is missing.
        File file = new File("./plugins/DiscordMove");
        if (!file.exists()) {
            file.mkdir();
        }
        if (!log.exists()) {
            try {
                log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String BotToken = "[replace this with bot token]";
        String ConfigText = "BotToken";

        // On first start the default text is written under BotToken so there is a key to edit;
        // that run then tries to log in with the default text and stops at the catch below.
        if (Config.contains(ConfigText)) {
            BotToken = (String) Config.get(ConfigText);
        } else {
            try {
                Config.set(ConfigText, BotToken);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }


        // Compares the running version with the reported one case-insensitively, so any
        // difference, older or newer, logs the notice.
        new UpdateChecker(this, resourceID).getVersion(version -> {
            if (!this.getDescription().getVersion().equalsIgnoreCase(version)) {
                getLogger().info(ChatColor.RED + "There is a new update of DiscordMove available.");
            }
        });

        commandRegistration();



        assert BotToken != null;
        JDA bot = null;
        try {
            // awaitReady blocks until JDA has connected, so the guild list read below is filled. A
            // failed login returns here, leaving only /discord active.
            bot = JDABuilder.createDefault(BotToken).build();
            bot.awaitReady();
        } catch (LoginException | InterruptedException e) {
            System.out.println(ChatColor.RED + "PLEASE ENTER A VALID DISCORD BOT TOKEN IN THE CONFIG");
            return;
        }


        Bukkit.getPluginManager().registerEvents(new JoinListener(), this);

        Objects.requireNonNull(getCommand("move")).setExecutor(new MoveCommand(bot));
        this.getServer().getPluginManager().registerEvents(new MoveListener(bot), this);


        metrics.addCustomChart(new Metrics.SimplePie("test234", () -> plugin.getServer().getIp()));


        // Each line must hold a UUID, a colon and a tag; split[1] is the text between the first
        // colon and any second one.
        try (BufferedReader br = new BufferedReader(new FileReader(log))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] split = line.split(":");
                DiscordTag.put(UUID.fromString(split[0]), split[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        assert bot != null;
        // One timer per guild the bot was in at startup; guilds joined later get no task.
        for (Guild g : bot.getGuilds()) {
            // Every 10 seconds: mark players green/red by their presence in "Move Me" and create that channel if missing
            new BukkitRunnable() {
                // The timer fires every 20 ticks and time counts 10 down to 0, so the first pass
                // comes on the 11th run. Later passes come every 10th run, since the reset and the
                // decrement happen in the same run.
                private final int interval = 10;
                private int time = interval;
                // Names of the guild's voice channels, rebuilt each pass once per online player,
                // so with repeats, and used to decide whether Move Me exists.
                List<String> voicechannelliste = new ArrayList<>();

                @Override
                public void run() {
                    // Tags found in Move Me during this pass are shared across all players, so a
                    // player is only marked red when their tag has not been seen there.
                    List<String> membersliste = new ArrayList<>();
                    if (time == 0) {
                        time = interval;
                        voicechannelliste.clear();
                        for (Player all : Bukkit.getOnlinePlayers()) {
                            for (VoiceChannel channel : g.getVoiceChannels()) {
                                voicechannelliste.add(channel.getName());
                                if (channel.getName().equalsIgnoreCase("Move Me")) {
                                    // An empty member list prints as [], so an empty Move Me marks
                                    // every linked player red.
                                    if (String.valueOf(channel.getMembers()).equals("[]") && Main.DiscordTag.get(all.getUniqueId()) != null) {
                                        all.setPlayerListName(all.getName() + "[" + ChatColor.RED + "D" + ChatColor.WHITE + "]");
                                        all.setDisplayName(all.getName() + "[" + ChatColor.RED + "D" + ChatColor.WHITE + "]");
                                    }
                                    for (Member m : channel.getMembers()) {
                                        membersliste.add(m.getUser().getAsTag());
                                        if (m.getUser().getAsTag().equals(Main.DiscordTag.get(all.getUniqueId()))) {
                                            all.setPlayerListName(all.getName() + "[" + ChatColor.GREEN + "D" + ChatColor.WHITE + "]");
                                            all.setDisplayName(all.getName() + "[" + ChatColor.GREEN + "D" + ChatColor.WHITE + "]");
                                        } else if(Main.DiscordTag.get(all.getUniqueId()) != null && !membersliste.contains(Main.DiscordTag.get(all.getUniqueId()))){
                                            all.setPlayerListName(all.getName() + "[" + ChatColor.RED + "D" + ChatColor.WHITE + "]");
                                            all.setDisplayName(all.getName() + "[" + ChatColor.RED + "D" + ChatColor.WHITE + "]");
                                        }
                                    }
                                }
                            }
                            // Creation is queued rather than immediate, so the name is added by
                            // hand to stop the next player in this pass from requesting a second
                            // channel. With no players online, nothing is checked or created.
                            if (!voicechannelliste.contains("Move Me")) {
                                g.createVoiceChannel("Move Me").queue();
                                voicechannelliste.add("Move Me");
                            }
                        }
                    }
                    time--;
                }
            }.runTaskTimer(this, 0, 20L);
        }
    }

    private void commandRegistration() {
        // Registered before the Discord login so /discord works even when the login fails.
        Objects.requireNonNull(getCommand("discord")).setExecutor(new DiscordCMD());
    }


    public void onDisable() {
    }

    public static int resourceID = 87268;

    /**
     * Returns the instance stored in onEnable, which is null before enabling.
     */
    public static Main getPlugin(){
        return plugin;
    }

}

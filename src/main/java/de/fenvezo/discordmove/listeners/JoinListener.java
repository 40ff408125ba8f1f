/*
 * Runs on every player join. It reloads the link file into Main.DiscordTag and asks UpdateChecker
 * for the published version, telling operators when it differs from the running one.
 */
package de.fenvezo.discordmove.listeners;

import de.fenvezo.discordmove.Main;
import de.fenvezo.discordmove.utils.UpdateChecker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) throws UnknownHostException {
        // The whole file is reread on each join; existing entries stay, and later lines overwrite
        // earlier ones for the same UUID.
        try (BufferedReader br = new BufferedReader(new FileReader(Main.log))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] split = line.split(":");
                Main.DiscordTag.put(UUID.fromString(split[0]), split[1]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Player p = e.getPlayer();

        new UpdateChecker(Main.getPlugin(), Main.resourceID).getVersion(version -> {
            // Only operators see the notice, though the check runs for every join.
            if (!Main.getPlugin().getDescription().getVersion().equalsIgnoreCase(version) && p.isOp()) {
                p.sendMessage(ChatColor.RED + "There is a new update of DiscordMove available.");
            }
        });
    }
}

/*
 * Handles /discord NAME#0000. It checks the tag's shape and appends a UUID:tag line for the
 * sending player to Main.log. It then rereads the whole file into Main.DiscordTag, so the new link
 * takes effect at once for /move, the shift-click move and the status task.
 */
package de.fenvezo.discordmove.commands;

import de.fenvezo.discordmove.Main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DiscordCMD implements CommandExecutor {

    /**
     * Tag from the most recent successful link, set only after the file was written.
     */
    public static String lastLinkedTag;

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {

        // The cast requires the sender to be a player.
        Player p = (Player) sender;

        if (args.length == 1) {

            String argssplit[] = args[0].split("#");

            // Example: Alex#1234 splits into Alex and 1234 and passes, while Alex#12, Alex and
            // Alex#12#3 fail, since the part after the first # must be exactly four characters.
            if (!args[0].contains("#") || argssplit.length < 2 || argssplit[1].length() != 4) {
                p.sendMessage(ChatColor.RED + "Please enter your discord tag and name in this format: NAME#0000");
            } else {
                try {
                    // Append mode keeps earlier links; a relink adds a line, and the reread below
                    // lets it win because later lines are put last.
                    PrintWriter out = new PrintWriter(new FileWriter(Main.log, true));
                    out.append(String.valueOf(p.getUniqueId())).append(":").append(args[0]).append("\n");
                    out.close();
                    p.sendMessage(ChatColor.GREEN + "Your discord has been linked");
                    try (BufferedReader br = new BufferedReader(new FileReader(Main.log))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            String[] split = line.split(":");
                            Main.DiscordTag.put(UUID.fromString(split[0]), split[1]);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    lastLinkedTag = args[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            p.sendMessage(ChatColor.RED + "Please enter your discord tag and name in this format: NAME#0000");
        }

        // Returning true in every case stops Bukkit from printing the command's usage text.
        return true;
    }
}

/*
 * Handles /move <player>, which pulls the named player's Discord user from the Move Me voice
 * channel into the sender's current voice channel. Both players are looked up in Main.DiscordTag
 * by UUID and matched to guild members by their tag. The work is repeated for every guild the bot
 * is in, so messages can appear once per guild.
 */
package de.fenvezo.discordmove.commands;

import de.fenvezo.discordmove.Main;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.VoiceChannel;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MoveCommand implements CommandExecutor {

    JDA bot;
    TextChannel textChannel;

    public MoveCommand(JDA bot) {
        this.bot = bot;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        // The cast requires the sender to be a player.
        Player p = (Player) sender;
        Player p1;
        VoiceChannel voiceChannel = null;

        if (args.length == 1) {
            if (Bukkit.getPlayer(args[0]) != null) {
                p1 = Bukkit.getPlayer(args[0]);
                // The sender's link is checked here and the target's inside the guild loop, so an
                // online but unlinked target gets its message once per guild.
                if (p1 != null && Main.DiscordTag.get(p.getUniqueId()) != null) {
                    for (Guild g : this.bot.getGuilds()) {
                        if (Main.DiscordTag.get(p1.getUniqueId()) != null) {
                            // The sender's channel is the last voice channel in iteration order
                            // holding a member with the sender's tag; it stays null if the sender
                            // is in no voice channel of this guild.
                            for (VoiceChannel channel : g.getVoiceChannels()) {
                                for (Member m : channel.getMembers()) {
                                    if (m.getUser().getAsTag().equals(Main.DiscordTag.get(p.getUniqueId()))) {
                                        voiceChannel = channel;
                                    }
                                }
                            }
                            for (VoiceChannel channel : g.getVoiceChannels()) {
                                if (channel.getName().equalsIgnoreCase("Move Me")) {
                                    if (String.valueOf(channel.getMembers()).equals("[]")) {
                                        p.sendMessage(ChatColor.RED + "This player isn't in the Move Me channel");
                                    }
                                    // Every Move Me member is compared with the target's tag, and
                                    // each non-matching member sends the not-in-channel message.
                                    // With three members, the target among them, the sender gets
                                    // one success and two error messages.
                                    for (Member m : channel.getMembers()) {

                                        if (m.getUser().getAsTag().equals(Main.DiscordTag.get(p1.getUniqueId()))) {
                                            // Without a channel to move into, the target stays in
                                            // Move Me.
                                            if (voiceChannel == null) {
                                                p.sendMessage(ChatColor.RED + "Please join a voice channel first");
                                                continue;
                                            }
                                            // The move is queued to Discord, and the success
                                            // message is sent without waiting for its result.
                                            g.moveVoiceMember(m, voiceChannel).queue();
                                            p.sendMessage(ChatColor.GREEN + "The player has been moved to your channel");
                                        } else {
                                            p.sendMessage(ChatColor.RED + "This player isn't in the Move Me channel");
                                        }
                                    }
                                }
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "This player hasn't connected his discord yet");
                        }
                    }
                } else {
                    // p1 is non-null here by the outer check, so this branch runs only when the
                    // sender has no link.
                    if (p1 != null) {
                        p.sendMessage(ChatColor.RED + "Please link your discord first to use this feature use the /discord command");
                    }
                }
            } else {
                p.sendMessage(ChatColor.RED + "Please enter a valid player");
            }
        } else {
            p.sendMessage(ChatColor.RED + "Please enter a player");
        }

        return true;
    }

}

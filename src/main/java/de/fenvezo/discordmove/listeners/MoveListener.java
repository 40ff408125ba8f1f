/*
 * Handles a sneaking player's right-click on another player, with the same effect as /move. The
 * clicked player's Discord user is moved from Move Me into the clicker's voice channel. The two
 * counters dup and dup2 are kept across events on the one registered instance, so whether an event
 * is handled or a message shown depends on earlier clicks.
 */
package de.fenvezo.discordmove.listeners;

import de.fenvezo.discordmove.Main;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.VoiceChannel;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class MoveListener implements Listener {

    /**
     * The logged-in JDA instance from Main, used to walk the guilds and queue moves.
     */
    JDA bot;
    TextChannel textChannel;
    public MoveListener(JDA bot) {
        this.bot = bot;
    }

    // Toggle counters: after a message is sent, the next event (or message) is skipped
    int dup = 1;
    /**
     * Same toggle for the not-in-Move-Me message: at 1 it sends and becomes 2, and the next
     * occurrence resets it to 1 silently. Only every other occurrence is shown, counted across
     * events and across members within one event.
     */
    int dup2 = 1;

    @EventHandler
    public void onclick(PlayerInteractAtEntityEvent e) {

        Player p = e.getPlayer();
        VoiceChannel voiceChannel = null;

        // Trace: an unlinked target gives a message and dup becomes 2, the next shift-click only
        // resets dup to 1, and the one after is handled again.
        if (dup == 1) {
            if (e.getRightClicked() instanceof Player) {
                // Only shift right-clicks count; a click without sneaking does nothing and sends
                // no message.
                if (p.isSneaking() && Main.DiscordTag.get(p.getUniqueId()) != null) {
                    for (Guild g : this.bot.getGuilds()) {
                        if (Main.DiscordTag.get(e.getRightClicked().getUniqueId()) != null) {
                            // Finds the clicker's voice channel as /move does: the last matching
                            // channel wins, and it is null if there is none.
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
                                        if (dup2 == 1) {
                                            p.sendMessage(ChatColor.RED + "This player isn't in the Move Me channel");
                                            dup2++;
                                        } else {
                                            dup2 -= 1;
                                        }
                                    }
                                    for (Member m : channel.getMembers()) {
                                        if (m.getUser().getAsTag().equals(Main.DiscordTag.get(e.getRightClicked().getUniqueId()))) {
                                            // No message is sent when the clicker is in no voice
                                            // channel; the target simply is not moved, and a move
                                            // is only queued.
                                            if (voiceChannel != null) {
                                                g.moveVoiceMember(m, voiceChannel).queue();
                                            }
                                        } else {
                                            if (dup2 == 1) {
                                                p.sendMessage(ChatColor.RED + "This player isn't in the Move Me channel");
                                                dup2++;
                                            } else {
                                                dup2 -= 1;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + "This player hasn't connected his discord yet");
                            // This counts per guild, so with two guilds dup reaches 3, and the
                            // reset below then skips two events, one step each.
                            dup++;
                        }
                    }
                } else if (p.isSneaking()) {
                    p.sendMessage(ChatColor.RED + "Please link your discord first to use this feature use the /discord command");
                    dup++;
                }
            }
        } else {
            dup -= 1;
        }
    }


}

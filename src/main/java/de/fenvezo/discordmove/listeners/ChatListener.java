/*
 * Bukkit listener type with no handler methods, so it handles no events.
 */
package de.fenvezo.discordmove.listeners;

import org.bukkit.event.Listener;

public class ChatListener implements Listener {
}

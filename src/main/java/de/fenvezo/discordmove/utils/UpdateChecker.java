/*
 * Asks the SpigotMC legacy update endpoint for the latest version of one resource and hands the
 * trimmed reply text to a caller's consumer.
 */
package de.fenvezo.discordmove.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class UpdateChecker {

    private final Plugin plugin;
    private final int resourceID;

    public UpdateChecker(Plugin plugin, int resourceID) {
        this.plugin = plugin;
        this.resourceID = resourceID;
    }

    public void getVersion(Consumer<String> consumer) {
        // The request runs on a separate thread, so the consumer runs there, not on the server
        // thread, and may run after getVersion has returned.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream in = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceID).openStream()) {
                consumer.accept(new String(in.readAllBytes()).trim());
            } catch (IOException e) {
                // On an I/O error the consumer is never called; only the message is logged at info
                // level.
                plugin.getLogger().info("Cannot look for updates: " + e.getMessage());
            }
        });
    }
}

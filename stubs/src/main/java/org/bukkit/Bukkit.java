// Bukkit API stand-in
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server.players.get(name);
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return getName();
    }

    /**
     * Always false here, unlike Bukkit, which reports the server's own setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }
}

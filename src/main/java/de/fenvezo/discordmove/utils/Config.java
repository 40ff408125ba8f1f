/*
 * Keeps the plug-in's settings from plugins/DiscordMove/config.yml in one static YamlConfiguration
 * that only the constructor loads, so a Config must be built before any static call or they fail
 * on a null field.
 */
package de.fenvezo.discordmove.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    private static final File file = new File("./plugins/DiscordMove/config.yml");
    private static YamlConfiguration config;

    public Config() {
        config = YamlConfiguration.loadConfiguration(file);
    }

    public static boolean contains(String path) {
        return config.isSet(path);
    }

    public static Object get(String path) {
        return config.get(path);
    }

    public static void set(String path, Object value) throws IOException {
        // The value changes in memory first, so if the save throws, memory and file differ until a
        // later save succeeds.
        config.set(path, value);
        config.save(file);
    }
}

// Bukkit API stand-in: defaults are set as they are added; no header
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    public YamlConfigurationOptions header(String header) {
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        return this;
    }
}

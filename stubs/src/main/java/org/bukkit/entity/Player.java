// Bukkit API stand-in: prints what a player is sent
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit's Player interface, this is a concrete class; messages and name changes only print
 * to standard output.
 */
public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private boolean sneaking;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void sendMessage(String message) {
        System.out.println(name + " <- " + message);
    }

    public void setPlayerListName(String listName) {
        System.out.println(name + " list name: " + listName);
    }

    public void setDisplayName(String displayName) {
        System.out.println(name + " display name: " + displayName);
    }
}

// Bukkit API stand-in: no caller uses a task's members
package org.bukkit.scheduler;

public interface BukkitTask {
}

// Stand-in of the Bukkit API: no caller uses a task's members
package org.bukkit.scheduler;

public interface BukkitTask {
}

// Bukkit API stand-in
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent {

    private final Player player;
    private final Player clicked;

    /**
     * No getHand here, unlike Bukkit's event.
     */
    public PlayerInteractAtEntityEvent(Player player, Player clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Player getRightClicked() {
        return clicked;
    }
}

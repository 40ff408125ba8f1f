// Stand-in of the Bukkit API: the console's players click only players
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent extends PlayerEvent {

    private final Player clicked;

    public PlayerInteractAtEntityEvent(Player player, Player clicked) {
        super(player);
        this.clicked = clicked;
    }

    public Player getRightClicked() {
        return clicked;
    }
}

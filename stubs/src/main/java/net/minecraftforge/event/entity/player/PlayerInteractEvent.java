// Stand-in for Minecraft's PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
}

// Stand-in for Minecraft's ItemTossEvent.
package net.minecraftforge.event.entity.item;

public class ItemTossEvent {
}

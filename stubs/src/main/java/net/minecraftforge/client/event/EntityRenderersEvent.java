// Stand-in for Minecraft's EntityRenderersEvent.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
}

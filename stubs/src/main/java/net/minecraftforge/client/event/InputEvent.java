// Stand-in for Minecraft's InputEvent.
package net.minecraftforge.client.event;

public class InputEvent {
}

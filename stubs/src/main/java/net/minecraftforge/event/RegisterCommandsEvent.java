// Stand-in for Minecraft's RegisterCommandsEvent.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}

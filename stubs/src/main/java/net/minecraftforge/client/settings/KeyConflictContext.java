// Stand-in for Minecraft's KeyConflictContext.
package net.minecraftforge.client.settings;

public class KeyConflictContext {
}

// Stand-in for Minecraft's SimpleChannel.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}

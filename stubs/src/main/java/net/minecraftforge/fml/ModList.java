// Stand-in for Minecraft's ModList.
package net.minecraftforge.fml;

public class ModList {
}

// Stand-in for Minecraft's LookControl.
package net.minecraft.world.entity.ai.control;

public class LookControl {
}

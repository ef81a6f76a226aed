// Stand-in for Minecraft's LivingAttackEvent.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}

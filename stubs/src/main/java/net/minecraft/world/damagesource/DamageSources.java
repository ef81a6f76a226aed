// Stand-in for Minecraft's damage source factory, one per level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** playerAttack */
    public DamageSource m_269075_(Player attacker) { return new DamageSource("player", attacker, attacker); }
    /** magic */
    public DamageSource m_269425_() { return new DamageSource("magic", null, null); }
    /** onFire */
    public DamageSource m_269549_() { return new DamageSource("onFire", null, null); }
}

// Stand-in for Minecraft's particle types: the ones the mod sends. Particles draw nothing here.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** FLAME */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    /** SOUL_FIRE_FLAME */
    public static final SimpleParticleType f_123745_ = new SimpleParticleType();
    /** FIREWORK */
    public static final SimpleParticleType f_123747_ = new SimpleParticleType();
    /** LARGE_SMOKE */
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    /** POOF */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    /** SQUID_INK */
    public static final SimpleParticleType f_123765_ = new SimpleParticleType();
    /** REVERSE_PORTAL */
    public static final SimpleParticleType f_123789_ = new SimpleParticleType();
    /** CLOUD */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
    /** EXPLOSION */
    public static final SimpleParticleType f_123813_ = new SimpleParticleType();
    /** SONIC_BOOM */
    public static final SimpleParticleType f_235902_ = new SimpleParticleType();
}

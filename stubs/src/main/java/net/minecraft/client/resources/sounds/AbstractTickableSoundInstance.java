// Stand-in for Minecraft's tickable sound: position, volume and pitch fields; no audio plays here.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x, y, z */
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    /** tick */
    public abstract void m_7788_();

    /** stop */
    protected final void m_119609_() { stopped = true; }

    /** isStopped */
    public boolean m_7801_() { return stopped; }
}

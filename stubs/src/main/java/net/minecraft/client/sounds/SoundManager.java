// Stand-in for Minecraft's sound manager: keeps the playing tickable sounds and ticks them; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

public class SoundManager {
    private final List<AbstractTickableSoundInstance> playing = new ArrayList<>();

    /** play */
    public void m_120367_(AbstractTickableSoundInstance sound) {
        playing.add(sound);
    }

    /** Ticks each playing sound and drops the stopped ones, as the client's tick does. */
    public void tick() {
        for (AbstractTickableSoundInstance sound : new ArrayList<>(playing)) sound.m_7788_();
        playing.removeIf(AbstractTickableSoundInstance::m_7801_);
    }

    public List<AbstractTickableSoundInstance> playing() {
        return playing;
    }
}

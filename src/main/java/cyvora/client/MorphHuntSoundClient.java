/*
 * Starts one chase sound for each player whose ClientMorphState says hunting in the MONSTER form,
 * checked at the end of each client tick. PLAYING holds the ids of players with a live sound.
 * clientTick adds an id when it starts a sound, and HuntSound removes it after calling m_119609_,
 * so the player can get a fresh sound later.
 */
package cyvora.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.environment.sounds.ModSounds;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class MorphHuntSoundClient {
    /**
     * A false result from add is what stops a second sound for the same player.
     */
    private static final Set<UUID> PLAYING = new HashSet<>();
    // Leaving or changing the level stops every sound without ticking it.
    private static ClientLevel playingLevel;

    private MorphHuntSoundClient() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Skipping the START phase means players are scanned once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        // Reference comparison: any new level object, including null, clears the set before
        // players are checked.
        if (minecraft.f_91073_ != playingLevel) {
            PLAYING.clear();
            playingLevel = minecraft.f_91073_;
        }
        if (minecraft.f_91073_ == null) return;

        for (Player player : minecraft.f_91073_.m_6907_()) {
            ClientMorphState.State state = ClientMorphState.get(player.m_20148_());
            // A player with no state counts as not hunting.
            boolean activeHunt = state != null
                    && state.hunting()
                    && "MONSTER".equals(state.form());
            // Because of short-circuiting, only active hunters are added, so other players never
            // enter PLAYING.
            if (activeHunt && PLAYING.add(player.m_20148_())) {
                minecraft.m_91106_().m_120367_(new HuntSound(player.m_20148_()));
            }
        }
    }

    private static final class HuntSound extends AbstractTickableSoundInstance {
        private final UUID playerId;

        private HuntSound(UUID playerId) {
            super(ModSounds.CHASE.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.playerId = playerId;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 3.0f;
            this.f_119574_ = 0.6f;
            // Sets coordinates before the first tick so the sound starts at the player.
            updatePosition();
        }

        @Override
        public void m_7788_() {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientMorphState.State state = ClientMorphState.get(playerId);
            Player player = minecraft.f_91073_ == null
                    ? null
                    : minecraft.f_91073_.m_46003_(playerId);

            // Missing player, missing state, not hunting or any form other than MONSTER ends the
            // sound.
            if (player == null
                    || state == null
                    || !state.hunting()
                    || !"MONSTER".equals(state.form())) {
                this.m_119609_();
                PLAYING.remove(playerId);
                return;
            }

            updatePosition();
        }

        private void updatePosition() {
            Minecraft minecraft = Minecraft.m_91087_();
            Player player = minecraft.f_91073_ == null
                    ? null
                    : minecraft.f_91073_.m_46003_(playerId);
            // A missing player leaves the last coordinates unchanged.
            if (player != null) {
                this.f_119575_ = player.m_20185_();
                this.f_119576_ = player.m_20186_();
                this.f_119577_ = player.m_20189_();
            }
        }
    }
}

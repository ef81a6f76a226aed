/*
 * Turns control-panel actions into staged effects around an operator player, op, on the server.
 * execute maps each cinematic VerityUtilityAction to one private routine, and horrorPulse is a
 * second public entry point. Scene presets are built from the same small steps (blackout, thunder,
 * whisper, knock, ring, face changes), plus changes to the level's time value and calls to
 * m_8606_. Local effects reach only players within RANGE of op, while broadcast reaches every
 * player in op's level. Steps that act on a Verity use the nearest normal one found by
 * VerityControlService and skip it, or tell op, when none exists.
 */
package cyvora.control;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.event.ModEvents;

public final class CinematicService
{
    /**
     * Radius around op for the local effects; every range check compares against RANGE * RANGE,
     * which is 4,096, not against 64.
     */
    private static final double RANGE = 64.0;
    /**
     * Shared particle options for ring, created once and reused: yellow at scale 1.25 and black at
     * scale 1.0.
     */
    private static final DustParticleOptions YELLOW_DUST = new DustParticleOptions(new Vector3f(1f, 0.72f, 0.01f), 1.25f);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.01f, 0.005f, 0.015f), 1.0f);

    private CinematicService() { }

    /**
     * CINEMATIC_WHISPER sends the same text as CINEMATIC_WATCHED but without the particle ring.
     * Any action not listed falls to the empty default and does nothing.
     */
    public static void execute(ServerPlayer op, VerityUtilityAction action)
    {
        switch(action)
        {
            case CINEMATIC_COUNTDOWN_THREE -> countdown(op, 3);
            case CINEMATIC_COUNTDOWN_ONE -> countdown(op, 1);
            case CINEMATIC_SUMMON_DEMON -> summonDemon(op);
            case CINEMATIC_MIDNIGHT_STORM -> midnightStorm(op);
            case CINEMATIC_BLACKOUT -> blackout(op);
            case CINEMATIC_THUNDER -> thunder(op, 5);
            case CINEMATIC_WHISPER -> whisper(op, "You feel watched.");
            case CINEMATIC_KNOCK -> knock(op);
            case CINEMATIC_WATCHED -> watched(op);
            case CINEMATIC_PARTICLE_RING -> particleRing(op);
            case CINEMATIC_LOOK_AT_ME -> lookAtOperator(op);
            case CINEMATIC_TOGGLE_FREEZE -> toggleFreeze(op);
            case CINEMATIC_CLEAR_SCENE -> clearScene(op);
            case CINEMATIC_SCENE_DOOR_HORROR -> sceneDoorHorror(op);
            case CINEMATIC_SCENE_HOUSE_INTRUDER -> sceneHouseIntruder(op);
            case CINEMATIC_SCENE_FOREST_STALKER -> sceneForestStalker(op);
            case CINEMATIC_SCENE_FINAL_DAY -> sceneFinalDay(op);
            case CINEMATIC_SCENE_FAKE_PEACEFUL -> sceneFakePeaceful(op);
            default -> { }
        }
    }

    /**
     * Not reached through execute. Applies the same level settings as sceneHouseIntruder, then
     * blackout, five thunder strikes and the watched whisper with its ring.
     */
    public static void horrorPulse(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        // Keeps the whole multiples of 24,000 and replaces the remainder with 18,000. For example,
        // 50,000 becomes 48,000 + 18,000 = 66,000, so the result never falls below the start of
        // the current cycle.
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 18_000L);
        level.m_8606_(0, 6_000, true, true);
        blackout(op);
        thunder(op, 5);
        watched(op);
    }

    private static void sceneDoorHorror(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        // Same rounding as horrorPulse, but with an offset of 15,000.
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 15_000L);
        level.m_8606_(0, 2_400, true, false);
        // calm is true here, so the Verity is made non-monstrous and its target is cleared before
        // it gets the serious_2 face.
        setNearestFace(op, "serious_2", true);
        lookAtOperator(op);
        knock(op);
        ring(level, op.m_20182_().m_82520_(0.0, 1.0, 0.0));
        whisper(op, "Something is knocking.");
        op.m_213846_(Component.m_237113_("Scene preset: Door Horror.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    private static void sceneHouseIntruder(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 18_000L);
        level.m_8606_(0, 6_000, true, true);
        setNearestFace(op, "noface", true);
        thunder(op, 4);
        blackout(op);
        knock(op);
        whisper(op, "Something is inside your house.");
        op.m_213846_(Component.m_237113_("Scene preset: House Intruder.").m_130940_(ChatFormatting.RED));
    }

    private static void sceneForestStalker(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 14_000L);
        level.m_8606_(2_400, 0, false, false);
        // calm is false, so only the face changes; setMonstrous is not called and the target is
        // not cleared.
        setNearestFace(op, "serious_3", false);
        watched(op);

        // Applies one effect with duration 120 to every player within range of op, op included.
        for(ServerPlayer player : level.m_6907_())
            if(player.m_20280_(op) <= RANGE * RANGE)
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, false, true));

        // Same sound that whisper plays, but at pitch 0.45 instead of 0.6.
        level.m_5594_(null, op.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.45F, 0.45F);
        op.m_213846_(Component.m_237113_("Scene preset: Forest Stalker.").m_130940_(ChatFormatting.DARK_GREEN));
    }

    private static void sceneFinalDay(ServerPlayer op)
    {
        // countdown(1) leaves hostile mode and zero karma in place even when summonDemon is
        // blocked on Peaceful or starts no event; the broadcast after it is sent in every case.
        countdown(op, 1);
        summonDemon(op);
        broadcast(op.m_284548_(), Component.m_237113_("The final day has started.").m_130940_(ChatFormatting.DARK_RED));
    }

    private static void sceneFakePeaceful(ServerPlayer op)
    {
        // Runs first so that the monster event, the effects, the freeze and the face are reset
        // before the peaceful settings are applied; the m_8606_ call below repeats the one inside
        // clearScene.
        clearScene(op);
        final ServerLevel level = op.m_284548_();
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 1_000L);
        level.m_8606_(6_000, 0, false, false);
        VerityMoodService.execute(op, VerityUtilityAction.MOOD_FRIENDLY);
        ring(level, op.m_20182_().m_82520_(0.0, 1.0, 0.0));
        broadcast(level, Component.m_237113_("Everything is fine.").m_130940_(ChatFormatting.YELLOW));
        op.m_213846_(Component.m_237113_("Scene preset: Fake Peaceful.").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * days <= 1 selects the harsher setup (karma 0, offset 18,000, three strikes, noface face).
     * Larger values select the milder one (karma 4, offset 13,000, no strikes, neutral face).
     * Apart from that, days only appears in the broadcast text.
     */
    private static void countdown(ServerPlayer op, int days)
    {
        final ServerLevel level = op.m_284548_();
        final VerityControlData data = VerityControlData.get(level);
        // Sets hostile mode and clears silent speech both in the level's VerityControlData and in
        // ControlRuntime, so the saved data and the runtime flags agree.
        data.setMode(ControlMode.HOSTILE);
        data.setSilentSpeech(false);
        ControlRuntime.setMode(ControlMode.HOSTILE);
        ControlRuntime.setSilentSpeech(false);
        ModEvents.setAndSyncKarma(op.f_8924_.m_129783_(), days <= 1 ? 0.0F : 4.0F);

        // From a value of 50,000, days = 3 gives 48,000 + 13,000 = 61,000, and days = 1 gives
        // 66,000.
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + (days <= 1 ? 18_000L : 13_000L));
        if(days <= 1)
        {
            level.m_8606_(0, 6_000, true, true);
            thunder(op, 3);
        }
        else
            level.m_8606_(0, 1_800, false, false);

        final VerityEntity verity = VerityControlService.findNearestNormalVerity(op);
        if(verity != null)
        {
            // A failing setVariant is swallowed so that the two calls after it still run.
            try { verity.setVariant(days <= 1 ? "noface" : "neutral"); } catch(RuntimeException ignored) { }
            verity.m_21573_().m_26573_();
            verity.m_6710_(null);
        }

        // Only days == 1 gets the singular form: 3 gives "Something is coming in 3 days." in gold,
        // and 0 gives "0 days." in the dark red used for values of 1 or less.
        broadcast(level, Component.m_237113_("Something is coming in " + days + " day" + (days == 1 ? "." : "s."))
                .m_130940_(days <= 1 ? ChatFormatting.DARK_RED : ChatFormatting.GOLD));
        ring(level, op.m_20182_().m_82520_(0.0, 1.0, 0.0));
    }

    private static void summonDemon(ServerPlayer op)
    {
        // Checked first, so on Peaceful nothing changes apart from the message to op.
        if(op.m_284548_().m_46791_() == Difficulty.PEACEFUL)
        {
            op.m_213846_(Component.m_237113_("Demon scene blocked. Set difficulty above Peaceful first.").m_130940_(ChatFormatting.RED));
            return;
        }
        // When no monster event starts, the method returns without a message; blackout and thunder
        // run only after a successful start.
        if(!VerityControlService.startNearestMonsterEvent(op))
            return;
        blackout(op);
        thunder(op, 5);
        op.m_213846_(Component.m_237113_("Event Director: monster form summoned from the nearest Verity.").m_130940_(ChatFormatting.RED));
    }

    private static void midnightStorm(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        level.m_8615_((level.m_46468_() / 24_000L) * 24_000L + 18_000L);
        level.m_8606_(0, 9_000, true, true);
        thunder(op, 7);
        ring(level, op.m_20182_().m_82520_(0.0, 1.0, 0.0));
        op.m_213846_(Component.m_237113_("Event Director: midnight storm started.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    private static void blackout(ServerPlayer op)
    {
        // Both effects go to each player within range, op included. The sound then plays once at
        // op's position, after the loop.
        for(ServerPlayer player : op.m_284548_().m_6907_())
            if(player.m_20280_(op) <= RANGE * RANGE)
            {
                player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 45, 0, false, false, true));
            }
        op.m_284548_().m_5594_(null, op.m_20183_(), SoundEvents.f_215781_, SoundSource.PLAYERS, 1.1F, 0.55F);
    }

    private static void thunder(ServerPlayer op, int strikes)
    {
        final ServerLevel level = op.m_284548_();
        for(int i = 0; i < strikes; i++)
        {
            // Spreads the strikes evenly around op. With 5 strikes the base angles step by 2π/5
            // (72 degrees), and each is shifted by an m_188500_() value times 0.4 radians. The
            // distance is 5 plus another m_188500_() value times 8.
            final double angle = (Math.PI * 2.0 / strikes) * i + op.m_217043_().m_188500_() * 0.4;
            final double distance = 5.0 + op.m_217043_().m_188500_() * 8.0;
            final double x = op.m_20185_() + Math.cos(angle) * distance;
            final double z = op.m_20189_() + Math.sin(angle) * distance;
            // The heightmap query takes op's y but returns the MOTION_BLOCKING height of that x, z
            // column.
            final BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274561_(x, op.m_20186_(), z));
            final LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            // A null bolt skips only that strike; the loop continues with the next one.
            if(bolt != null)
            {
                // Adding 0.5 to x and z centres the bolt on the block.
                bolt.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }
        // Plays once per call, even when strikes is 0 and the loop does nothing.
        level.m_5594_(null, op.m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 1.8F, 0.7F);
    }

    private static void whisper(ServerPlayer op, String text)
    {
        // Built once and sent to each player within range; players farther away get nothing.
        final Component message = Component.m_237113_(text).m_130940_(ChatFormatting.DARK_PURPLE);
        for(ServerPlayer player : op.m_284548_().m_6907_())
            if(player.m_20280_(op) <= RANGE * RANGE)
                player.m_213846_(message);
        op.m_284548_().m_5594_(null, op.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.45F, 0.6F);
    }

    private static void knock(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        level.m_5594_(null, op.m_20183_(), SoundEvents.f_12626_, SoundSource.BLOCKS, 1.8F, 0.45F);
        level.m_5594_(null, op.m_20183_(), SoundEvents.f_12627_, SoundSource.BLOCKS, 1.2F, 0.35F);
        // One burst of 30 particles centred one block above op.
        level.m_8767_(ParticleTypes.f_123762_, op.m_20185_(), op.m_20186_() + 1.0, op.m_20189_(), 30, 1.5, 0.8, 1.5, 0.02);
    }

    private static void watched(ServerPlayer op)
    {
        whisper(op, "You feel watched.");
        ring(op.m_284548_(), op.m_20182_().m_82520_(0.0, 1.0, 0.0));
    }

    private static void particleRing(ServerPlayer op)
    {
        ring(op.m_284548_(), op.m_20182_().m_82520_(0.0, 1.0, 0.0));
        op.m_284548_().m_5594_(null, op.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.7F);
        op.m_213846_(Component.m_237113_("Event Director: particle ring played.").m_130940_(ChatFormatting.YELLOW));
    }

    private static void lookAtOperator(ServerPlayer op)
    {
        final VerityEntity verity = VerityControlService.findNearestNormalVerity(op);
        if(verity == null)
        {
            op.m_213846_(Component.m_237113_("Event Director: no normal Verity found nearby.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        verity.m_21573_().m_26573_();
        verity.m_6710_(null);
        verity.m_21563_().m_24960_(op, 40.0F, 40.0F);

        final double x = op.m_20185_() - verity.m_20185_();
        final double z = op.m_20189_() - verity.m_20189_();
        // Turns the offset to op into a yaw. With op 10 blocks along +z, atan2(10, 0) is 90
        // degrees, minus 90 gives 0; with op along +x, the yaw is -90. The same yaw is passed to
        // all three setters below.
        final float yaw = (float)(Math.atan2(z, x) * 180.0D / Math.PI) - 90.0F;
        verity.m_146922_(yaw);
        verity.m_5616_(yaw);
        verity.m_5618_(yaw);

        op.m_213846_(Component.m_237113_("Event Director: nearest Verity is looking at you.").m_130940_(ChatFormatting.AQUA));
    }

    private static void toggleFreeze(ServerPlayer op)
    {
        final VerityEntity verity = VerityControlService.findNearestNormalVerity(op);
        if(verity == null)
        {
            op.m_213846_(Component.m_237113_("Event Director: no normal Verity found nearby.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        // Reads the current flag and writes its inverse, so repeated calls alternate; the message
        // reports the new value.
        final boolean frozen = !verity.m_21525_();
        verity.m_21557_(frozen);
        verity.m_21573_().m_26573_();
        verity.m_20256_(Vec3.f_82478_);
        verity.m_6710_(null);
        op.m_213846_(Component.m_237113_("Event Director: Verity freeze " + (frozen ? "on." : "off."))
                .m_130940_(frozen ? ChatFormatting.AQUA : ChatFormatting.GREEN));
    }

    private static void clearScene(ServerPlayer op)
    {
        final ServerLevel level = op.m_284548_();
        // Applies to the whole level, unlike the effect removal below, which only reaches players
        // within range.
        level.m_8606_(6_000, 0, false, false);
        for(ServerPlayer player : level.m_6907_())
            if(player.m_20280_(op) <= RANGE * RANGE)
            {
                // Removes the two effects that blackout applies, plus a third one.
                player.m_21195_(MobEffects.f_216964_);
                player.m_21195_(MobEffects.f_19610_);
                player.m_21195_(MobEffects.f_19619_);
            }

        // Stops the monster event before looking up the Verity. m_21557_(false) is the setter that
        // toggleFreeze uses, so a frozen Verity is released here.
        VerityControlService.stopMonsterEvent(op, false);
        final VerityEntity verity = VerityControlService.findNearestNormalVerity(op);
        if(verity != null)
        {
            verity.m_21557_(false);
            verity.m_21573_().m_26573_();
            verity.m_6710_(null);
            try { verity.setVariant("happy"); } catch(RuntimeException ignored) { }
        }
        op.m_213846_(Component.m_237113_("Event Director: scene cleared.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Returns without a message when no Verity is found, unlike lookAtOperator and toggleFreeze,
     * which tell op.
     */
    private static void setNearestFace(ServerPlayer op, String face, boolean calm)
    {
        final VerityEntity verity = VerityControlService.findNearestNormalVerity(op);
        if(verity == null)
            return;
        if(calm)
        {
            verity.setMonstrous(false);
            verity.m_6710_(null);
            verity.m_21573_().m_26573_();
        }
        // A face that throws falls back to happy; if that also throws, the error is ignored.
        try { verity.setVariant(face); } catch(RuntimeException ignored)
        {
            try { verity.setVariant("happy"); } catch(RuntimeException ignoredAgain) { }
        }
    }

    private static void broadcast(ServerLevel level, Component message)
    {
        // Sends to every player in the level, with no range check.
        for(ServerPlayer player : level.m_6907_())
            player.m_213846_(message);
    }

    private static void ring(ServerLevel level, Vec3 center)
    {
        // Places 80 points at even angles. The radius stays between 1.95 and 2.45 through sin(0.7
        // i), and the height moves by up to 0.25, twice per turn. Every fourth point (i = 0, 4,
        // ..., 76, so 20 in all) uses BLACK_DUST and the other 60 use YELLOW_DUST. i = 0 sits at
        // radius 2.2 along +x from center.
        for(int i = 0; i < 80; i++)
        {
            final double angle = Math.PI * 2.0 * i / 80.0;
            final double radius = 2.2 + Math.sin(i * 0.7) * 0.25;
            final double x = center.f_82479_ + Math.cos(angle) * radius;
            final double z = center.f_82481_ + Math.sin(angle) * radius;
            final double y = center.f_82480_ + Math.sin(angle * 2.0) * 0.25;
            level.m_8767_(i % 4 == 0 ? BLACK_DUST : YELLOW_DUST, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }
}

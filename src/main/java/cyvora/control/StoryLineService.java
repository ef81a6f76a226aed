/*
 * Lets operators schedule, list, test and delete story lines kept in StoryLineData, reporting each
 * result to the operator in coloured chat. A server tick handler checks the world clock every 200
 * ticks and speaks at most one due line per check. speak picks the nearest eligible VerityEntity,
 * sends the text to players near it or to everyone, switches it to a talking variant and sends a
 * text-to-speech packet. Message text always passes through sanitize before being stored or
 * spoken.
 */
package cyvora.control;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.network.ModNetwork;
import varmite.verity.network.PlayTtsPayload;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class StoryLineService {
    private static final int MAX_MESSAGE_LENGTH = 220;
    private static final int CHECK_INTERVAL_TICKS = 200;
    private static final double SPEAK_RANGE = 80.0D;

    private StoryLineService() {
    }

    public static int add(ServerPlayer operator, int day, String message) {
        StoryLineData data = StoryLineData.get(operator.m_284548_());
        String clean = sanitize(message);
        if (clean.isBlank()) {
            operator.m_213846_(Component.m_237113_("Story line was empty.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Clamps the day into 1..1,000,000, so day 0 is stored as day 1.
        int fixedDay = Math.max(1, Math.min(1_000_000, day));
        // Adds 1000 to a draw bounded by 21001, placing the moment in 1000..22000, the same range
        // load clamps to.
        int moment = 1000 + operator.m_217043_().m_188503_(21001);
        int id = data.nextId();
        data.lines().add(new StoryLineData.StoryLine(id, fixedDay, clean, moment, 0));
        // nextId already called m_77762_; this second call covers the list change made on the
        // previous line.
        data.m_77762_();
        operator.m_213846_(Component.m_237113_("Story line #" + id + " saved for day " + fixedDay + ".")
                .m_130940_(ChatFormatting.GREEN));
        return id;
    }

    public static int clearDay(ServerPlayer operator, int day) {
        StoryLineData data = StoryLineData.get(operator.m_284548_());
        // Only the lower bound is clamped here, unlike add, so any day above 1,000,000 simply
        // matches nothing.
        int fixedDay = Math.max(1, day);
        int before = data.lines().size();
        data.lines().removeIf(line -> line.day == fixedDay);
        int removed = before - data.lines().size();
        data.m_77762_();
        operator.m_213846_(Component.m_237113_("Removed " + removed + " story line(s) from day " + fixedDay + ".")
                .m_130940_(removed > 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return removed;
    }

    public static int clearAll(ServerPlayer operator) {
        StoryLineData data = StoryLineData.get(operator.m_284548_());
        int removed = data.lines().size();
        data.lines().clear();
        data.m_77762_();
        operator.m_213846_(Component.m_237113_("Removed " + removed + " story line(s).")
                .m_130940_(removed > 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        return removed;
    }

    public static int test(ServerPlayer operator, String message) {
        String clean = sanitize(message);
        if (clean.isBlank()) {
            operator.m_213846_(Component.m_237113_("Story line was empty.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        // Speaks immediately and saves nothing, without checking ControlRuntime.silentSpeech().
        speak(operator.f_8924_, clean);
        operator.m_213846_(Component.m_237113_("Story line tested.").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    public static int list(ServerPlayer operator) {
        StoryLineData data = StoryLineData.get(operator.m_284548_());
        if (data.lines().isEmpty()) {
            operator.m_213846_(Component.m_237113_("No Sunny story lines are saved.").m_130940_(ChatFormatting.YELLOW));
            return 0;
        }
        operator.m_213846_(Component.m_237113_("Sunny story lines:").m_130940_(ChatFormatting.GOLD));
        // Shows at most 20 lines, ordered by day and then by moment, and the return value still
        // counts every stored line.
        data.lines().stream()
                .sorted(Comparator.comparingInt((StoryLineData.StoryLine line) -> line.day)
                        .thenComparingInt(line -> line.moment))
                .limit(20)
                .forEach(line -> operator.m_213846_(Component.m_237113_("#" + line.id
                        + " day " + line.day
                        + " @ " + timeLabel(line.moment)
                        + ": " + line.message)
                        .m_130940_(ChatFormatting.GRAY)));
        if (data.lines().size() > 20) {
            operator.m_213846_(Component.m_237113_("...and " + (data.lines().size() - 20) + " more.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return data.lines().size();
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, on ticks where m_129921_() is a multiple of 200, and never
        // while ControlRuntime.silentSpeech() is set.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % CHECK_INTERVAL_TICKS != 0
                || ControlRuntime.silentSpeech()) {
            return;
        }

        ServerLevel level = event.getServer().m_129783_();
        StoryLineData data = StoryLineData.get(level);
        if (data.lines().isEmpty()) {
            return;
        }

        long total = level.m_46468_();
        // Day numbering starts at 1 and each day is 24000 ticks: a total of 50000 gives day 3 with
        // dayTime 2000, so a day-3 line with moment 1500 is due.
        int currentDay = (int) (Math.floorDiv(total, 24000L) + 1L);
        int dayTime = (int) Math.floorMod(total, 24000L);
        for (StoryLineData.StoryLine line : data.lines()) {
            // Using >= rather than equality means a moment skipped over between checks still fires
            // on the next one. Lines whose day has passed never match again.
            if (line.day == currentDay && line.spokenDay != currentDay && dayTime >= line.moment) {
                speak(event.getServer(), line.message);
                line.spokenDay = currentDay;
                data.m_77762_();
                // Stops after one line, so other lines due at the same time are spoken on later
                // checks in list order.
                return;
            }
        }
    }

    private static void speak(MinecraftServer server, String message) {
        VerityEntity speaker = nearestSpeakingVerity(server);
        Component text = Component.m_237113_("<Verity> " + message).m_130940_(ChatFormatting.WHITE);
        // With no eligible speaker the message is still delivered, through the server-wide
        // m_240416_ call.
        if (speaker == null) {
            server.m_6846_().m_240416_(text, false);
            return;
        }

        if (speaker.m_9236_() instanceof ServerLevel level) {
            boolean spoken = false;
            for (ServerPlayer player : level.m_6907_()) {
                // Compares squared distance with 80 squared (6400) to avoid a square root.
                if (player.m_20280_(speaker) <= SPEAK_RANGE * SPEAK_RANGE) {
                    player.m_213846_(text);
                    spoken = true;
                }
            }
            // Falls back to the server-wide message when nobody is within range, so the line is
            // never lost.
            if (!spoken) {
                server.m_6846_().m_240416_(text, false);
            }
        }

        // Tries "neutral_talking" first and then "happy_talking"; any RuntimeException from either
        // is swallowed, so a missing variant never stops the speech packet below.
        try {
            speaker.setVariant("neutral_talking");
        } catch (RuntimeException ignored) {
            try {
                speaker.setVariant("happy_talking");
            } catch (RuntimeException ignoredAgain) {
            }
        }
        // Sends the packet to players tracking the speaker and to the speaker itself; send
        // failures are ignored.
        try {
            ModNetwork.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> speaker),
                    new PlayTtsPayload(speaker.m_19879_(), message));
        } catch (RuntimeException ignored) {
        }
    }

    private static VerityEntity nearestSpeakingVerity(MinecraftServer server) {
        VerityEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerLevel level : server.m_129785_()) {
            List<ServerPlayer> players = level.m_6907_();
            // Levels without players are skipped, since no distance can be measured there.
            if (players.isEmpty()) {
                continue;
            }
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof VerityEntity verity)
                        || MorphSystem.isMorphBody(verity)
                        || BodyguardSystem.isHeadCompanion(verity)
                        || VerityDeliverySystem.isBoxed(verity)) {
                    continue;
                }
                // Distance is the squared distance to the closest player for which m_5833_() is
                // false. If none qualify it stays Double.MAX_VALUE, which fails the strict < test,
                // so that Verity is never chosen. On ties the first one found wins.
                double distance = players.stream()
                        .filter(player -> !player.m_5833_())
                        .mapToDouble(player -> player.m_20280_(verity))
                        .min()
                        .orElse(Double.MAX_VALUE);
                if (distance < bestDistance) {
                    best = verity;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    private static String sanitize(String message) {
        StringBuilder builder = new StringBuilder();
        if (message != null) {
            // Caps the kept characters at 220 before trimming, so trimming can leave the result
            // shorter. A null message yields an empty string.
            for (int i = 0; i < message.length() && builder.length() < MAX_MESSAGE_LENGTH; i++) {
                char value = message.charAt(i);
                // Drops control characters and '§', the section sign Minecraft uses for formatting
                // codes, so stored text cannot restyle chat.
                if (!Character.isISOControl(value) && value != '§') {
                    builder.append(value);
                }
            }
        }
        return builder.toString().trim();
    }

    private static String timeLabel(int moment) {
        // Shifts ticks by six hours so that tick 0 is 06:00: moment 1000 gives 07:00, and 18500
        // gives (18.5 + 6) % 24, which is 00:30.
        int hour = (int) ((moment / 1000.0D + 6.0D) % 24.0D);
        int minute = (int) Math.floor((moment % 1000) * 60.0D / 1000.0D);
        return String.format("%02d:%02d", hour, minute);
    }
}

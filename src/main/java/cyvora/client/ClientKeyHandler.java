/*
 * Declares the mod's client key bindings and turns their presses into screens and server packets.
 * Registration hands every mapping to the key-mapping registration event on the mod bus. Ticking
 * listens on the default bus for raw key events and for end-of-tick updates. Raw presses advance a
 * four-key sequence that opens SunnyEasterEggScreen. Each end tick drains the queued clicks of the
 * ability mappings into MorphAbilityPacket or AscensionAbilityPacket sends, and turns the O and Y
 * mappings into VerityControlScreen or QuickWheelScreen. The morph-switch counters and the
 * sequence progress are static fields shared by these handlers across calls.
 */
package cyvora.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Comparator;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import cyvora.control.AscensionAbility;
import cyvora.control.MorphAbility;
import cyvora.control.MorphSystem;
import cyvora.network.AscensionAbilityPacket;
import cyvora.network.MorphAbilityPacket;
import cyvora.survival.SurvivalUnlock;

import varmite.verity.entity.verity.VerityEntity;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class ClientKeyHandler {
    /**
     * Each mapping below is an IN_GAME keyboard binding with its own default GLFW key and the
     * shared category "category.verity.keys"; the eighteen default keys are all different from one
     * another.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.sunny_op_panel.open_menu",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, "category.verity.keys");
    public static final KeyMapping QUICK_WHEEL = new KeyMapping("key.sunny_op_panel.quick_wheel",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, "category.verity.keys");
    public static final KeyMapping MORPH_SWITCH = new KeyMapping("key.sunny_op_panel.morph_switch",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "category.verity.keys");
    public static final KeyMapping MORPH_SMASH = new KeyMapping("key.sunny_op_panel.morph_smash",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "category.verity.keys");
    public static final KeyMapping MORPH_DARKNESS = new KeyMapping("key.sunny_op_panel.morph_darkness",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "category.verity.keys");
    public static final KeyMapping MORPH_KICK = new KeyMapping("key.sunny_op_panel.morph_kick",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "category.verity.keys");
    public static final KeyMapping MORPH_GRAB = new KeyMapping("key.sunny_op_panel.morph_grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "category.verity.keys");
    public static final KeyMapping MORPH_HUNT = new KeyMapping("key.sunny_op_panel.morph_hunt",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "category.verity.keys");
    public static final KeyMapping MORPH_POUNCE = new KeyMapping("key.sunny_op_panel.morph_pounce",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "category.verity.keys");
    public static final KeyMapping MORPH_ROAR = new KeyMapping("key.sunny_op_panel.morph_roar",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "category.verity.keys");
    public static final KeyMapping MORPH_VISION = new KeyMapping("key.sunny_op_panel.morph_vision",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "category.verity.keys");
    public static final KeyMapping ASCENSION_GAZE = new KeyMapping("key.sunny_op_panel.ascension_gaze",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "category.verity.keys");
    public static final KeyMapping ASCENSION_TIME_STOP = new KeyMapping("key.sunny_op_panel.ascension_time_stop",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "category.verity.keys");
    public static final KeyMapping ASCENSION_REALITY_BREAK = new KeyMapping("key.sunny_op_panel.ascension_reality_break",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "category.verity.keys");
    public static final KeyMapping ASCENSION_DARKNESS = new KeyMapping("key.sunny_op_panel.ascension_darkness",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "category.verity.keys");
    public static final KeyMapping ASCENSION_STORM = new KeyMapping("key.sunny_op_panel.ascension_storm",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "category.verity.keys");
    public static final KeyMapping ASCENSION_TELEPORT = new KeyMapping("key.sunny_op_panel.ascension_teleport",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, "category.verity.keys");
    public static final KeyMapping ASCENSION_ULTIMATE = new KeyMapping("key.sunny_op_panel.ascension_ultimate",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, "category.verity.keys");
    /**
     * The number of consecutive end-of-tick updates the switch key must stay down before the hold
     * action fires. At the client's 20 ticks per second, that is 1.25 seconds.
     */
    private static final int MORPH_HOLD_TICKS = 25;

    /**
     * Counts the updates in the current press of the switch key; it is reset on each rising edge,
     * so it never carries over from an earlier press.
     */
    private static int morphSwitchHeldTicks;
    /**
     * The key state seen on the previous update, compared with the current one to detect press and
     * release edges.
     */
    private static boolean morphSwitchWasDown;
    /**
     * Set once the hold action has been sent for this press, so END_MONSTER_FORM goes out at most
     * once per press and SWITCH_BODY is not also sent on release.
     */
    private static boolean morphHoldTriggered;

    // Key presses that open the easter egg screen, in order.
    private static final int[] EASTER_EGG_SEQUENCE = {
            GLFW.GLFW_KEY_EQUAL,
            GLFW.GLFW_KEY_MINUS,
            GLFW.GLFW_KEY_RIGHT_BRACKET,
            GLFW.GLFW_KEY_LEFT_BRACKET
    };
    /**
     * The index in EASTER_EGG_SEQUENCE of the key expected next, from 0 to 3. It is set back to 0
     * on completion, so the lookup never runs past the array.
     */
    private static int easterEggProgress;

    private ClientKeyHandler() {
    }

    @Mod.EventBusSubscriber(modid = "sunny_op_panel", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // Each of the eighteen mappings declared above is registered once, in declaration
            // order; a mapping left out here is never passed to the event.
            event.register(OPEN_MENU);
            event.register(QUICK_WHEEL);
            event.register(MORPH_SWITCH);
            event.register(MORPH_SMASH);
            event.register(MORPH_DARKNESS);
            event.register(MORPH_KICK);
            event.register(MORPH_GRAB);
            event.register(MORPH_HUNT);
            event.register(MORPH_POUNCE);
            event.register(MORPH_ROAR);
            event.register(MORPH_VISION);
            event.register(ASCENSION_GAZE);
            event.register(ASCENSION_TIME_STOP);
            event.register(ASCENSION_REALITY_BREAK);
            event.register(ASCENSION_DARKNESS);
            event.register(ASCENSION_STORM);
            event.register(ASCENSION_TELEPORT);
            event.register(ASCENSION_ULTIMATE);
        }
    }

    /**
     * No bus is named here, so these handlers go on the default Forge event bus, unlike
     * Registration.
     */
    @Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
    public static final class Ticking {
        @SubscribeEvent
        public static void keyInput(InputEvent.Key event) {
            // Only initial presses count; release and repeat actions return early, so holding a
            // key down never advances the sequence.
            if (event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // Progress resets while f_91074_ is null or f_91080_ is set, so a sequence cannot be
            // split across those states.
            if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                easterEggProgress = 0;
                return;
            }

            int key = event.getKey();
            if (key == EASTER_EGG_SEQUENCE[easterEggProgress]) {
                easterEggProgress++;
                if (easterEggProgress >= EASTER_EGG_SEQUENCE.length) {
                    easterEggProgress = 0;
                    minecraft.m_91152_(new SunnyEasterEggScreen());
                }
            } else {
                // On a mismatch, a press of the first key restarts at 1 rather than 0. Example:
                // "=", "=", "-", "]", "[" gives progress 1, then 1 again after the mismatch, then
                // 2, 3, and finally opens the screen.
                easterEggProgress = key == EASTER_EGG_SEQUENCE[0] ? 1 : 0;
            }
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // The tick event fires in both START and END phases; acting only on END handles each
            // tick once.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // Abilities are processed only while f_91074_ is present and f_91080_ is null.
            // Otherwise the switch state is cleared, so a hold interrupted by a screen never fires
            // when play resumes.
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                handleMorphSwitch();
                sendMorphAbility(MORPH_SMASH, MorphAbility.SMASH_BLOCKS);
                sendMorphAbility(MORPH_DARKNESS, MorphAbility.DARKNESS);
                sendMorphAbility(MORPH_KICK, MorphAbility.KICK_TARGET);
                sendMorphAbility(MORPH_GRAB, MorphAbility.GRAB_OR_THROW);
                sendMorphAbility(MORPH_HUNT, MorphAbility.TOGGLE_HUNT);
                sendMorphAbility(MORPH_POUNCE, MorphAbility.POUNCE);
                sendMorphAbility(MORPH_ROAR, MorphAbility.ROAR);
                sendMorphAbility(MORPH_VISION, MorphAbility.TOGGLE_PREDATOR_VISION);

                sendAscensionAbility(ASCENSION_GAZE, AscensionAbility.VOID_GAZE);
                sendAscensionAbility(ASCENSION_TIME_STOP, AscensionAbility.TIME_STOP);
                sendAscensionAbility(ASCENSION_REALITY_BREAK, AscensionAbility.REALITY_BREAK);
                sendAscensionAbility(ASCENSION_DARKNESS, AscensionAbility.MASS_DARKNESS);
                sendAscensionAbility(ASCENSION_STORM, AscensionAbility.VERITY_STORM);
                sendAscensionAbility(ASCENSION_TELEPORT, AscensionAbility.TELEPORT);
                sendAscensionAbility(ASCENSION_ULTIMATE, AscensionAbility.ABSOLUTE_FUSION);
            } else {
                resetMorphSwitch();
            }

            // Each loop pass consumes one queued click. The early continue still consumes it, so
            // clicks made in a blocked state are discarded, not kept for later.
            while (OPEN_MENU.m_90859_()) {
                if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                    continue;
                }

                // Without m_20310_(2) and without the PANEL unlock, each click only shows this
                // message via m_5661_.
                if (!minecraft.f_91074_.m_20310_(2) && !ClientSurvivalUnlocks.has(SurvivalUnlock.PANEL)) {
                    minecraft.f_91074_.m_5661_(Component.m_237113_("Redeem Sunny OP Panel Card first."), true);
                    continue;
                }

                // While ClientMorphState has an entry for f_91074_'s m_20148_() and morph access
                // is allowed, the control screen targets f_91074_'s own m_19879_() instead of any
                // nearby entity.
                if (ClientMorphState.get(minecraft.f_91074_.m_20148_()) != null
                        && (minecraft.f_91074_.m_20310_(2) || ClientSurvivalUnlocks.has(SurvivalUnlock.MORPH))) {
                    minecraft.m_91152_(new VerityControlScreen(minecraft.f_91074_.m_19879_()));
                    continue;
                }

                // First choice is the VerityEntity under f_91077_, provided it is not a morph body
                // and m_20280_ to it is at most 64.0.
                VerityEntity verity = null;
                if (minecraft.f_91077_ instanceof EntityHitResult entityHitResult
                        && entityHitResult.m_82443_() instanceof VerityEntity lookedAt
                        && !MorphSystem.isMorphBody(lookedAt)
                        && minecraft.f_91074_.m_20280_(lookedAt) <= 64.0D) {
                    verity = lookedAt;
                }

                // The fallback scans f_91073_ for VerityEntity candidates inside f_91074_'s box
                // grown by 4.0. A candidate must pass m_21525_(), not be a morph body, and have an
                // owner, and monstrous ones need m_20310_(2). The smallest m_20280_ wins.
                if (verity == null && minecraft.f_91073_ != null) {
                    verity = minecraft.f_91073_.m_6443_(VerityEntity.class,
                                    minecraft.f_91074_.m_20191_().m_82400_(4.0D),
                                    candidate -> candidate.m_21525_()
                                            && !MorphSystem.isMorphBody(candidate)
                                            && candidate.getOwnerUUID().isPresent()
                                            && (minecraft.f_91074_.m_20310_(2) || !candidate.isMonstrous()))
                            .stream()
                            .min(Comparator.comparingDouble(minecraft.f_91074_::m_20280_))
                            .orElse(null);
                }

                if (verity != null) {
                    minecraft.m_91152_(new VerityControlScreen(verity.m_19879_()));
                    continue;
                }

                // With no entity found, m_20310_(2) or the BEHAVIOR unlock still opens the screen
                // with -1 as the entity id.
                if (minecraft.f_91074_.m_20310_(2) || ClientSurvivalUnlocks.has(SurvivalUnlock.BEHAVIOR)) {
                    minecraft.m_91152_(new VerityControlScreen(-1));
                    continue;
                }

                minecraft.f_91074_.m_5661_(Component.m_237113_(
                        "Look directly at Verity and press O. Allies need Squad access."), true);
            }

            // Same gating as the O handler; the wheel then receives both ids chosen by
            // quickTarget.
            while (QUICK_WHEEL.m_90859_()) {
                if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
                    continue;
                }
                if (!minecraft.f_91074_.m_20310_(2) && !ClientSurvivalUnlocks.has(SurvivalUnlock.PANEL)) {
                    minecraft.f_91074_.m_5661_(Component.m_237113_("Redeem Sunny OP Panel Card first."), true);
                    continue;
                }

                QuickTarget target = quickTarget(minecraft);
                minecraft.m_91152_(new QuickWheelScreen(target.controlTargetId, target.verityTargetId));
            }
        }

        /**
         * Sends one packet per queued click with no client-side state check; the server receives
         * every press made while the gate in clientTick is open.
         */
        private static void sendMorphAbility(KeyMapping key, MorphAbility ability) {
            while (key.m_90859_()) {
                ClientNetworkBridge.sendToServer(new MorphAbilityPacket(ability));
            }
        }

        /**
         * Each click is consumed even when it is skipped, so presses made before the state reports
         * fused() are dropped rather than sent later.
         */
        private static void sendAscensionAbility(KeyMapping key, AscensionAbility ability) {
            while (key.m_90859_()) {
                Minecraft minecraft = Minecraft.m_91087_();
                if (minecraft.f_91074_ == null) {
                    continue;
                }

                ClientAscensionState.State state = ClientAscensionState.get(minecraft.f_91074_.m_20148_());
                if (state == null || !state.fused()) {
                    continue;
                }

                ClientNetworkBridge.sendToServer(new AscensionAbilityPacket(ability));
            }
        }

        // A short tap switches body; holding the key ends the monster form.
        private static void handleMorphSwitch() {
            // Queued clicks are thrown away because the switch logic reads m_90857_() each tick
            // instead; without draining, old clicks would pile up in the mapping.
            while (MORPH_SWITCH.m_90859_()) {
            }

            boolean down = MORPH_SWITCH.m_90857_();
            // Example: held for 25 updates, the count reaches 25 on the 25th and END_MONSTER_FORM
            // is sent, so release sends nothing. Released after 10 updates, SWITCH_BODY is sent on
            // the release tick.
            if (down) {
                // On the rising edge, the counters restart for the new press.
                if (!morphSwitchWasDown) {
                    morphSwitchHeldTicks = 0;
                    morphHoldTriggered = false;
                }

                morphSwitchHeldTicks++;
                if (!morphHoldTriggered && morphSwitchHeldTicks >= MORPH_HOLD_TICKS) {
                    ClientNetworkBridge.sendToServer(new MorphAbilityPacket(MorphAbility.END_MONSTER_FORM));
                    morphHoldTriggered = true;
                }
            } else if (morphSwitchWasDown) {
                if (!morphHoldTriggered) {
                    ClientNetworkBridge.sendToServer(new MorphAbilityPacket(MorphAbility.SWITCH_BODY));
                }
                morphSwitchHeldTicks = 0;
                morphHoldTriggered = false;
            }

            // This must run last so the next update compares against this tick's state.
            morphSwitchWasDown = down;
        }

        /**
         * Clears every switch field and drains pending clicks, so the next allowed tick starts
         * from a released key with no backlog.
         */
        private static void resetMorphSwitch() {
            morphSwitchHeldTicks = 0;
            morphSwitchWasDown = false;
            morphHoldTriggered = false;
            while (MORPH_SWITCH.m_90859_()) {
            }
        }

        /**
         * Returns the ids for the wheel, using -1 for "none". In the morph case the control id is
         * f_91074_'s own m_19879_() and the verity id is -1. For a chosen VerityEntity both ids
         * are that entity's m_19879_().
         */
        private static QuickTarget quickTarget(Minecraft minecraft) {
            if (minecraft.f_91074_ == null) {
                return new QuickTarget(-1, -1);
            }
            if (ClientMorphState.get(minecraft.f_91074_.m_20148_()) != null
                    && (minecraft.f_91074_.m_20310_(2) || ClientSurvivalUnlocks.has(SurvivalUnlock.MORPH))) {
                return new QuickTarget(minecraft.f_91074_.m_19879_(), -1);
            }

            VerityEntity verity = selectedVerity(minecraft);
            if (verity != null) {
                return new QuickTarget(verity.m_19879_(), verity.m_19879_());
            }

            return new QuickTarget(-1, -1);
        }

        /**
         * Applies the same two-step choice as the O handler, which repeats it inline, so a change
         * to the selection rules has to be made in both places.
         */
        private static VerityEntity selectedVerity(Minecraft minecraft) {
            if (minecraft.f_91074_ == null) {
                return null;
            }
            if (minecraft.f_91077_ instanceof EntityHitResult entityHitResult
                    && entityHitResult.m_82443_() instanceof VerityEntity lookedAt
                    && !MorphSystem.isMorphBody(lookedAt)
                    && minecraft.f_91074_.m_20280_(lookedAt) <= 64.0D) {
                return lookedAt;
            }
            if (minecraft.f_91073_ == null) {
                return null;
            }
            return minecraft.f_91073_.m_6443_(VerityEntity.class,
                            minecraft.f_91074_.m_20191_().m_82400_(4.0D),
                            candidate -> candidate.m_21525_()
                                    && !MorphSystem.isMorphBody(candidate)
                                    && candidate.getOwnerUUID().isPresent()
                                    && (minecraft.f_91074_.m_20310_(2) || !candidate.isMonstrous()))
                    .stream()
                    .min(Comparator.comparingDouble(minecraft.f_91074_::m_20280_))
                    .orElse(null);
        }

        /**
         * Pairs the control target id with the Verity target id passed to QuickWheelScreen; either
         * may be -1.
         */
        private record QuickTarget(int controlTargetId, int verityTargetId) {
        }
    }
}

/*
 * Tests for AiAPIMixin's static handlers, which are found by name and called through reflection
 * with hand-built Mixin callback objects, just as the code injected into AiAPI passes them. Each
 * test starts a headless Session that holds Verity, Sunny and a level. Panel state comes either
 * from scripted panel clicks or from ControlRuntime setters called directly, so each test sets the
 * flags it checks before acting. The prompt handler rewrites the text stored as the callback's
 * return value. The ask handlers may cancel, replace the reply and spawn item entities, which
 * drops() reads back from the level.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import cyvora.control.ControlMode;
import cyvora.control.ControlRuntime;
import host.Session;

/** AiAPIMixin's handlers, called as the code injected into Verity's AiAPI would call them. */
class AiAPIMixinTest {
    /**
     * A short system prompt that holds the three lines the handlers touch: rule 8's drop limit,
     * the Personality line and the Custom Personality line.
     */
    private static final String PROMPT = "You are Verity.\n"
            + "8. DO NOT DROP: survival-unobtainable items, diamond/netherite/very rare items.\n"
            + "Personality: Curious and odd.\nCustom Personality: none";

    /**
     * Takes the first declared method with this name, whatever its parameters, so handler names
     * must be unique in the mixin. The null receiver means the handler must be static, and a
     * renamed handler fails with NoSuchMethodException.
     */
    private static Object call(String handler, Object... args) throws Exception {
        for (Method method : AiAPIMixin.class.getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(handler);
    }

    private static String prompt(String prompt) throws Exception {
        // The callback is cancellable and already carries the original prompt, so getReturnValue
        // yields either the handler's rewrite or the untouched input.
        CallbackInfoReturnable<String> cir = new CallbackInfoReturnable<>("getSystemPrompt", true, prompt);
        call("verityUnlimitedItems$allowEveryItem", cir);
        return cir.getReturnValue();
    }

    private static CallbackInfoReturnable<String> ask(Session session, String message, String reply, String handler)
            throws Exception {
        // The reply seeds the return value: null acts as the head of ask, before AiAPI has a
        // reply, while a string acts as its return. The handler takes Verity, Sunny, the message,
        // then 1L, 10.0F and false, in that order.
        CallbackInfoReturnable<String> cir = new CallbackInfoReturnable<>("ask", true, reply);
        call(handler, session.console.verity, session.console.sunny, message, 1L, 10.0F, false, cir);
        return cir;
    }

    private static List<String> drops(Session session) {
        List<String> drops = new ArrayList<>();
        for (Entity entity : session.console.level.entities()) {
            // Each drop reads as the stack's text plus its third coordinate, for example "5
            // minecraft:diamond at 2.0".
            if (entity instanceof ItemEntity item) drops.add(item.m_32055_() + " at " + item.m_20189_());
        }
        return drops;
    }

    @Test
    void friendlyChosenInThePanelRewritesVerityPrompt() throws Exception {
        Session session = new Session();
        // The tick lets the panel click take effect before the prompt is rewritten.
        session.run("key open_menu", "click Stay friendly", "tick");
        String prompt = prompt(PROMPT);
        assertTrue(prompt.contains("Personality: Friendly, safe, cheerful helper."), prompt);
        assertFalse(prompt.contains("Curious and odd"), prompt);
        // In FRIENDLY mode the personality line is replaced and the mode rule is appended at the
        // very end.
        assertTrue(prompt.endsWith("OP CONTROL: FRIENDLY mode is active. Never call transform_following_day."
                + " Never mention a countdown, an approaching entity, or that something is coming."), prompt);
    }

    @Test
    void noLimitsAndHostilePromptRules() throws Exception {
        new Session();
        ControlRuntime.setMode(ControlMode.HOSTILE);
        ControlRuntime.setNoLimits(true);
        // The handler runs on its own output to show it is idempotent: the NO LIMITS rule must
        // appear exactly once. The -1 limit keeps trailing empty pieces, so the count is length
        // minus one even when the marker ends the text.
        String prompt = prompt(prompt(PROMPT));
        assertTrue(prompt.contains("8. DROP ANY REGISTERED ITEM THE PLAYER REQUESTS"), prompt);
        assertFalse(prompt.contains("8. DO NOT DROP"), prompt);
        assertEquals(1, prompt.split("OP CONTROL: NO LIMITS is active", -1).length - 1, prompt);
        // Unlike FRIENDLY, HOSTILE keeps the original personality.
        assertTrue(prompt.contains("Personality: Curious and odd."), prompt);
        assertTrue(prompt.contains("OP CONTROL: HOSTILE mode is active."), prompt);
        // With no limits on, -Float.MAX_VALUE replaces the karma threshold, so any karma passes.
        // The input 7.0F only shows the value is replaced rather than passed through.
        assertEquals(-Float.MAX_VALUE, (float) call("sunnyOpPanel$ignoreLowKarmaPromptMode", 7.0F));
        assertEquals(-Float.MAX_VALUE, (float) call("sunnyOpPanel$ignoreLowKarmaAskTrigger", 7.0F));

        ControlRuntime.setMode(ControlMode.VANILLA);
        ControlRuntime.setNoLimits(false);
        // In VANILLA mode with no limits off, the prompt comes back equal to the input and both
        // thresholds pass through unchanged.
        assertEquals(PROMPT, prompt(PROMPT));
        assertEquals(7.0F, (float) call("sunnyOpPanel$ignoreLowKarmaPromptMode", 7.0F));
        assertEquals(7.0F, (float) call("sunnyOpPanel$ignoreLowKarmaAskTrigger", 7.0F));
    }

    @Test
    void askAtHeadDeliversExplicitRequestsSilencesAndLeavesTalkAlone() throws Exception {
        Session session = new Session();
        ControlRuntime.setNoLimits(true);
        ControlRuntime.setSilentSpeech(false);
        // At the head of ask, with no limits on, an explicit item request is served without AiAPI:
        // the call is cancelled, the reply is fixed and five diamonds are spawned.
        CallbackInfoReturnable<String> cir = ask(session, "Verity, give me 5 diamonds", null,
                "verityUnlimitedItems$silenceMorphedAi");
        assertTrue(cir.isCancelled());
        assertEquals("Here you go.", cir.getReturnValue());
        assertEquals(List.of("5 minecraft:diamond at 2.0"), drops(session));

        cir = ask(session, "How are you today?", null, "verityUnlimitedItems$silenceMorphedAi");
        // Ordinary talk is not intercepted, and the reply stays null for AiAPI to fill in.
        assertFalse(cir.isCancelled());
        assertNull(cir.getReturnValue());

        session.console.verity.startTalking(100);
        // With speech silenced, the same request is cancelled with an empty reply and Verity stops
        // talking. The level still holds just one item entity.
        ControlRuntime.setSilentSpeech(true);
        cir = ask(session, "Verity, give me 5 diamonds", null, "verityUnlimitedItems$silenceMorphedAi");
        assertTrue(cir.isCancelled());
        assertEquals("", cir.getReturnValue());
        assertFalse(session.console.verity.isTalking());
        assertEquals(1, drops(session).size());
    }

    @Test
    void askAtReturnTurnsWrittenToolTextOrRefusalIntoADrop() throws Exception {
        Session session = new Session();
        ControlRuntime.setNoLimits(true);
        // At the return of ask, tool-call text written into the reply is parsed for item and
        // count, and three diamonds are dropped.
        CallbackInfoReturnable<String> cir = ask(session, "give me 3 diamonds",
                "[drop_item args={\"item\":\"minecraft:diamond\",\"count\":3}]", "sunnyOpPanel$executeWrittenDropToolFallback");
        assertEquals("Here you go.", cir.getReturnValue());
        // A refusal of a request is also turned into a drop; with no count in the message, one
        // diamond falls.
        cir = ask(session, "can i have a diamond", "Sorry, that is too rare for you.",
                "sunnyOpPanel$executeWrittenDropToolFallback");
        assertEquals("Here you go.", cir.getReturnValue());
        assertEquals(List.of("3 minecraft:diamond at 2.0", "1 minecraft:diamond at 2.0"), drops(session));

        // A reply that neither refuses nor holds tool text stays as written.
        cir = ask(session, "give me a diamond", "Sure, one moment!", "sunnyOpPanel$executeWrittenDropToolFallback");
        assertEquals("Sure, one moment!", cir.getReturnValue());
        // A question that is not a request, whose tool text has no JSON arguments, is returned
        // untouched.
        cir = ask(session, "what is a diamond", "[drop_item args=minecraft:diamond]",
                "sunnyOpPanel$executeWrittenDropToolFallback");
        assertEquals("[drop_item args=minecraft:diamond]", cir.getReturnValue());
        // With no limits off, a refusal stands and the level still holds the two earlier drops.
        ControlRuntime.setNoLimits(false);
        cir = ask(session, "give me a diamond", "That is too rare.", "sunnyOpPanel$executeWrittenDropToolFallback");
        assertEquals("That is too rare.", cir.getReturnValue());
        assertEquals(2, drops(session).size());
    }

    @Test
    void playTtsIsCancelledWhileSpeechIsSilenced() throws Exception {
        Session session = new Session();
        ControlRuntime.setSilentSpeech(false);
        // One CallbackInfo serves both calls, which works because the first call leaves it
        // uncancelled.
        CallbackInfo ci = new CallbackInfo("playTTS", true);
        // This handler takes the text first, then Sunny and then Verity, an order that differs
        // from the ask handlers.
        call("verityUnlimitedItems$silenceMorphedTts", "Hello!", session.console.sunny, session.console.verity, ci);
        assertFalse(ci.isCancelled());

        ControlRuntime.setSilentSpeech(true);
        call("verityUnlimitedItems$silenceMorphedTts", "Hello!", session.console.sunny, session.console.verity, ci);
        assertTrue(ci.isCancelled());
    }
}

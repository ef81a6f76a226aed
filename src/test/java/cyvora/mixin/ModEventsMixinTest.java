/*
 * Tests for ModEventsMixin's static handlers, called by name through reflection with the events
 * and callbacks that ModEvents passes. One handler holds Verity's loneliness timer while Sunny is
 * in Monster Form. Three handlers mute Verity's answers to chat and idle lines while speech is
 * silenced or an ascension is running. A karma handler follows the no-limits flag. The tests reach
 * morph and ascension states through scripted panel clicks and key presses on the Session.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvora.control.ControlRuntime;
import host.Session;
import varmite.verity.entity.VerityState;

/** ModEventsMixin's handlers, called as the code injected into Verity's ModEvents would call them. */
class ModEventsMixinTest {
    /**
     * Same lookup as in AiAPIMixinTest: the first method with this name, invoked as static.
     */
    private static Object call(String handler, Object... args) throws Exception {
        for (Method method : ModEventsMixin.class.getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(handler);
    }

    private static int lonelinessAfterTick(Session session, TickEvent.Phase phase) throws Exception {
        // Seeding the timer with 7 makes any change by the handler visible. The callback is not
        // cancellable, and the timer is read back after the call.
        VerityState.lonelinessTimer = 7;
        call("sunnyOpPanel$pauseLonelinessWhileMonsterMorphed",
                new TickEvent.ServerTickEvent(phase, session.console.server), new CallbackInfo("onServerTick", false));
        return VerityState.lonelinessTimer;
    }

    /** Whether each of the three chat handlers cancels Verity's handling of Sunny's line. */
    private static String chatCancelled(Session session) throws Exception {
        // Builds a result such as "true false true", one word for each handler, in a fixed order.
        StringBuilder cancelled = new StringBuilder();
        CallbackInfo ci = new CallbackInfo("onPlayerChat", true);
        call("verityUnlimitedItems$muteAscendedVerityChat", new ServerChatEvent(session.console.sunny, "hi Verity"), ci);
        cancelled.append(ci.isCancelled());
        // The callback names follow the lambdas inside onServerTick that the handlers target. The
        // idle response takes Sunny before the text, while the idle delivery takes the text first.
        ci = new CallbackInfo("lambda$onServerTick$14", true);
        call("verityUnlimitedItems$muteAscendedIdleResponse", session.console.sunny, "Are you there?", ci);
        cancelled.append(' ').append(ci.isCancelled());
        ci = new CallbackInfo("lambda$onServerTick$13", true);
        call("verityUnlimitedItems$muteAscendedIdleDelivery", "Are you there?", session.console.sunny, ci);
        return cancelled.append(' ').append(ci.isCancelled()).toString();
    }

    @Test
    void lonelinessIsHeldWhileSunnyIsInMonsterForm() throws Exception {
        Session session = new Session();
        session.run("key open_menu", "click Morph", "click Choose a player", "click Sunny", "click Become Verity",
                "close", "tick");
        // Right after morphing, Sunny is not yet in Monster Form, so the timer stays at 7.
        assertEquals(7, lonelinessAfterTick(session, TickEvent.Phase.END));

        // Pressing the switch key, waiting 70 ticks and pressing it again puts Sunny in Monster
        // Form.
        String out = session.run("key morph_switch", "tick 70", "key morph_switch", "tick");
        assertTrue(out.contains("[chat Sunny] You are controlling Monster Form."), out);
        // In Monster Form, the END phase sets the timer to 3000, while the START phase leaves it
        // alone.
        assertEquals(3000, lonelinessAfterTick(session, TickEvent.Phase.END));
        assertEquals(7, lonelinessAfterTick(session, TickEvent.Phase.START));
    }

    @Test
    void verityChatIsMutedWhileSilencedOrAscendedAndDropKarmaFollowsNoLimits() throws Exception {
        Session session = new Session();
        ControlRuntime.setSilentSpeech(false);
        assertEquals("false false false", chatCancelled(session));
        ControlRuntime.setSilentSpeech(true);
        assertEquals("true true true", chatCancelled(session));

        // Starting an ascension on Sunny mutes all three handlers, even after silent speech is
        // turned off again.
        String out = session.run("key open_menu", "click >", "click Start / remove ascension", "click Sunny", "tick");
        assertTrue(out.contains("[chat Sunny] Verity Ascension has begun."), out);
        ControlRuntime.setSilentSpeech(false);
        assertEquals("true true true", chatCancelled(session));

        ControlRuntime.setNoLimits(true);
        // The drop-karma threshold becomes -Float.MAX_VALUE while no limits is on and passes 7.0F
        // through once it is off.
        assertEquals(-Float.MAX_VALUE, (float) call("verityUnlimitedItems$ignoreDropKarma", 7.0F));
        ControlRuntime.setNoLimits(false);
        assertEquals(7.0F, (float) call("verityUnlimitedItems$ignoreDropKarma", 7.0F));
    }
}

/*
 * Checks that every sunnyOpPanel$ handler in AiManagerMixin cancels its call exactly while Sunny
 * is morphed into Verity or speech is silenced. Arguments are built from each parameter's type, so
 * a new handler with that prefix is covered without changing the test, as long as its parameter
 * types fit the mapping below.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import cyvora.control.ControlRuntime;
import host.Session;

/** AiManagerMixin's handlers, called as the code injected into Verity's AiManager would call them. */
class AiManagerMixinTest {
    /** Calls every handler of AiManagerMixin with the arguments its injection point passes. */
    private static void assertHandlersCancel(Session session, boolean cancelled) throws Exception {
        for (Method method : AiManagerMixin.class.getDeclaredMethods()) {
            // Methods without this prefix are skipped, so handlers named any other way are not
            // checked here.
            if (!method.getName().startsWith("sunnyOpPanel$")) continue;
            method.setAccessible(true);
            CallbackInfo ci = new CallbackInfo(method.getName(), true);
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // Object gets Verity, String gets a message, CallbackInfo gets the fresh callback,
                // and any type Sunny fits gets Sunny. Every other type falls through to the
                // server, so a parameter the server does not fit makes invoke throw.
                args[i] = type == Object.class ? session.console.verity
                        : type == String.class ? "Hello Verity"
                        : type == CallbackInfo.class ? ci
                        : type.isInstance(session.console.sunny) ? session.console.sunny
                        : session.console.server;
            }
            method.invoke(null, args);
            // The method name is the failure message, so a failure shows which handler broke the
            // rule.
            assertEquals(cancelled, ci.isCancelled(), method.getName());
        }
    }

    @Test
    void queryAndRepliesAreDroppedWhileSunnyIsMorphedOrSpeechIsSilenced() throws Exception {
        Session session = new Session();
        ControlRuntime.setSilentSpeech(false);
        assertHandlersCancel(session, false);

        session.run("key open_menu", "click Morph", "click Choose a player", "click Sunny", "click Become Verity", "tick");
        // Verity is made to talk so the check below can show that a cancelling handler also stops
        // her speech.
        session.console.verity.startTalking(100);
        assertHandlersCancel(session, true);
        assertFalse(session.console.verity.isTalking());

        session.run("click Return to player", "tick");
        // Returning to player form ends the cancelling, and silenced speech alone brings it back.
        assertHandlersCancel(session, false);
        ControlRuntime.setSilentSpeech(true);
        assertHandlersCancel(session, true);
    }
}

/*
 * Clicks through the Appearance tab and checks what reaches the world: the face cycle and its use
 * on the head companion, bodyguard renames with a blank name falling back to the default, and
 * particle color and glow, which Reset appearance then undoes.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.entity.demon.VerityDemonEntity;

/** The panel's Appearance tab, clicked as a player does, through VerityControlPacket and BodyguardRenamePacket. */
class AppearanceTabTest {
    /**
     * Lists the bodyguards in the level that pass BodyguardSystem.isBodyguard and the m_213877_
     * check, cast to VerityDemonEntity; the tests take get(0) as bodyguard 1.
     */
    private static List<VerityDemonEntity> guards(Session session) {
        return session.console.level.entities().stream()
                .filter(entity -> !entity.m_213877_() && BodyguardSystem.isBodyguard(entity))
                .map(VerityDemonEntity.class::cast).toList();
    }

    @Test
    void facesCycleAndGoOnTheCompanion() {
        Session session = new Session();
        // Next, Next, Previous goes from happy_sleep to happy_talking and back to happy_sleep,
        // which is the face the companion then takes.
        String out = session.run("key open_menu", "click Appearance", "click Next", "tick", "click Next", "tick",
                "click Previous", "tick", "click Use face on companion", "tick 3", "screen");
        assertTrue(out.contains("[chat Sunny] Verity Face: happy_sleep\n[chat Sunny] Verity Face: happy_talking\n"
                + "[chat Sunny] Verity Face: happy_sleep"), out);
        assertEquals("happy_sleep", session.console.verity.getVariant());
        assertTrue(out.contains("[chat Sunny] Head Companion Face: happy_sleep"), out);
        assertTrue(out.contains("[text] Companion: happy_sleep"), out);
    }

    @Test
    void guardNamesSaveAndABlankNameFallsBackToTheDefault() {
        Session session = new Session();
        // The name is saved before any guard exists, and the guard called afterwards takes it.
        String out = session.run("key open_menu", "click Appearance", "type Bob", "click Save", "tick");
        assertTrue(out.contains("[chat Sunny] Bodyguard 1 renamed to Bob."), out);

        session.run("key open_menu", "click >", "click Bodyguards", "click Call guards", "tick");
        assertEquals("Bob", guards(session).get(0).m_7770_().getString());

        // A name of spaces only counts as blank and renames the guard to Verity Bodyguard 1, both
        // in chat and on the guard itself.
        out = session.run("key open_menu", "click Appearance", "type   ", "click Save", "tick");
        assertTrue(out.contains("[chat Sunny] Bodyguard 1 renamed to Verity Bodyguard 1."), out);
        assertEquals("Verity Bodyguard 1", guards(session).get(0).m_7770_().getString());
    }

    @Test
    void particleColorGlowAndReset() {
        Session session = new Session();
        // Guards are called first so that the glow can be checked on live entities.
        session.run("key open_menu", "click >", "click Bodyguards", "click Call guards", "tick");
        String out = session.run("key open_menu", "click Appearance", "type Bob", "click Save", "tick",
                "click Particle color", "tick", "click Bodyguard glow", "tick 3", "screen");
        assertTrue(out.contains("[chat Sunny] Super Particle Color: Orange"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguard Glow: ON"), out);
        assertTrue(out.contains("[text] Particles: Orange") && out.contains("[text] Glow: On"), out);
        // m_142038_ is true on every guard once the glow is on, and false on every guard after the
        // reset.
        for (VerityDemonEntity guard : guards(session)) assertTrue(guard.m_142038_());

        out = session.run("click Reset appearance", "tick 3", "screen");
        assertTrue(out.contains("[chat Sunny] Verity appearance restored to defaults."), out);
        assertTrue(out.contains("[text] Particles: Red") && out.contains("[text] Glow: Off"), out);
        for (VerityDemonEntity guard : guards(session)) assertFalse(guard.m_142038_());
        // Reset appearance also puts the Bob name back to the default.
        assertEquals("Verity Bodyguard 1", guards(session).get(0).m_7770_().getString());
    }
}

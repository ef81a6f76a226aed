/*
 * Drives the Behavior tab through a scripted Session. Each test opens the panel with the open_menu
 * key, clicks a button by its label, ticks, and then reads the text the session returns. The
 * assertions check chat lines sent to Sunny, the ControlMode and flags in VerityControlData,
 * verityKarma in WorldSpawnData, and entities in the session's level. Every test builds its own
 * Session, so no state carries from one test to the next. Within a test, later commands see the
 * mode and karma that earlier clicks left.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.event.WorldSpawnData;

/** The panel's Behavior tab, clicked as a player does, through VerityControlPacket and VerityUtilityPacket. */
class BehaviorTabTest {
    /**
     * Counts VerityDemonEntity instances in the level list and skips any for which m_213877_ is
     * true. The tests compare this count with 0 or 1 to see whether an action spawned or cleared a
     * demon.
     */
    private static long demons(Session session) {
        return session.console.level.entities().stream()
                .filter(entity -> entity instanceof VerityDemonEntity && !entity.m_213877_()).count();
    }

    @Test
    void monsterEventIsRefusedOnPeacefulAndOtherwiseTurnsVerityAtNight() {
        Session session = new Session();
        VerityEntity verity = session.console.verity;
        // Each click is followed by a tick, and the tests read the action's result from the output
        // after that step. On peaceful the refusal leaves Verity unchanged and spawns no demon.
        String out = session.run("difficulty peaceful", "key open_menu", "click Start monster event", "tick");
        assertTrue(out.contains("[chat Sunny] Monster event could not start. Set difficulty above Peaceful and try again."), out);
        assertFalse(verity.isMonstrous());
        assertEquals(0, demons(session));

        // The same flow runs on normal difficulty. The trailing screen command prints the open
        // screen, so the test can see that the action closed the panel.
        out = session.run("difficulty normal", "key open_menu", "click Start monster event", "tick", "screen");
        assertTrue(out.contains("[screen] none"), "the action closes the panel: " + out);
        // The event leaves 18000 as m_46468_ modulo 24000, the point the test name calls night. It
        // also switches the mode to HOSTILE, sets the face variant to noface and spawns exactly
        // one demon.
        assertEquals(18000L, session.console.level.m_46468_() % 24000L);
        assertEquals(ControlMode.HOSTILE, VerityControlData.get(session.console.level).mode());
        assertTrue(verity.isMonstrous());
        assertEquals("noface", verity.getVariant());
        assertEquals(1, demons(session));
    }

    @Test
    void hostileOriginalAndFriendlySetModeAndKarma() {
        Session session = new Session();
        // spawn is fetched once and checked after every click, so the buttons update this same
        // WorldSpawnData instance in place.
        WorldSpawnData spawn = WorldSpawnData.get(session.console.level);
        // The three buttons, clicked in turn, leave karma at 0, 10 and 20 with modes HOSTILE,
        // VANILLA and FRIENDLY. Become hostile also announces a one-day countdown.
        String out = session.run("key open_menu", "click Become hostile", "tick");
        assertTrue(out.contains("[chat Sunny] Something is coming in 1 day."), out);
        assertEquals(0.0F, spawn.verityKarma);
        assertEquals(ControlMode.HOSTILE, VerityControlData.get(session.console.level).mode());

        out = session.run("key open_menu", "click Use original behavior", "tick");
        assertTrue(out.contains("[chat Sunny] Verity returned to his neutral state."), out);
        assertEquals(10.0F, spawn.verityKarma);
        assertEquals(ControlMode.VANILLA, VerityControlData.get(session.console.level).mode());

        out = session.run("key open_menu", "click Stay friendly", "tick");
        assertTrue(out.contains("[chat Sunny] Verity is now friendly and will not attack players."), out);
        assertEquals(20.0F, spawn.verityKarma);
        assertEquals(ControlMode.FRIENDLY, VerityControlData.get(session.console.level).mode());
    }

    @Test
    void friendlyModeCancelsVerityAttacksAndClearsDemonsOnTicks() {
        Session session = new Session();
        // The hit command takes the target id, then the damage (2), then the attacker id after by.
        // Health reading 18.0 afterwards shows the hit landed outside Friendly.
        String hit = "hit " + session.console.sunny.m_19879_() + " 2 by " + session.console.verity.m_19879_();
        String out = session.run(hit);
        assertTrue(out.contains(" health 18.0"), "outside Friendly the attack lands: " + out);

        // With Friendly on, the same hit is cancelled, so Sunny's health stays at 18.0 (checked
        // below). The demon summoned right after still exists until ticks run.
        out = session.run("key open_menu", "click Stay friendly", "tick", hit, "summon demon 3 64 3");
        assertTrue(out.contains("[host] the attack on #" + session.console.sunny.m_19879_() + " was cancelled"), out);
        assertEquals(1, demons(session));
        // Twenty ticks give the friendly enforcement time to remove the demon.
        session.run("tick 20");
        assertEquals(0, demons(session), "the friendly enforcement removes demons");
        assertEquals(18.0F, session.console.sunny.m_21223_());
    }

    @Test
    void followAimsVerityAtSunnyAndTeleportsHerBeyond96Blocks() {
        Session session = new Session();
        // One extra Verity stands 10 blocks out and one 200 blocks out along z, on either side of
        // the 96-block threshold in the test name. The loop below tells them apart by their
        // m_20189_ value.
        session.run("summon verity 0 64 10", "summon verity 0 64 200");
        VerityEntity near = null, far = null;
        for (var entity : session.console.level.entities()) {
            if (entity instanceof VerityEntity verity && verity.m_20189_() == 10.0D) near = verity;
            if (entity instanceof VerityEntity verity && verity.m_20189_() == 200.0D) far = verity;
        }
        String out = session.run("key open_menu", "click Follow or stay", "tick 20");
        assertTrue(out.contains("[chat Sunny] Verity Follow: ON"), out);
        // The near Verity gets Sunny as its navigation target, while the far one is moved to z
        // 1.5. The session's own Verity, already close, gets no target.
        assertSame(session.console.sunny, near.m_21573_().targetEntity);
        assertEquals(1.5D, far.m_20189_(), "teleported next to Sunny");
        assertNull(session.console.verity.m_21573_().targetEntity, "close enough: she stays");

        // A second click toggles follow back off.
        out = session.run("key open_menu", "click Follow or stay", "tick");
        assertTrue(out.contains("[chat Sunny] Verity Follow: OFF"), out);
    }

    @Test
    void noLimitsKarmaSliderAndRecover() {
        Session session = new Session();
        // No limits starts on, so this click turns it OFF. Setting the slider to 0.75 makes the
        // widget read Karma: 15, and Apply writes that value into WorldSpawnData.
        String out = session.run("key open_menu", "click No limits", "tick", "slide 0.75", "screen", "click Apply", "tick");
        assertTrue(out.contains("[chat Sunny] Verity No Limits: OFF"), out);
        assertFalse(VerityControlData.get(session.console.level).noLimits());
        assertTrue(out.contains("[widget] Karma: 15"), out);
        assertTrue(out.contains("[chat Sunny] Verity karma set to 15."), out);
        assertEquals(15.0F, WorldSpawnData.get(session.console.level).verityKarma);

        // Recover moves the session's Verity to Sunny, which shows as m_20189_ reading 0.0
        // afterwards.
        out = session.run("click Recover", "tick");
        assertTrue(out.contains("[chat Sunny] Verity was brought to you."), out);
        assertEquals(0.0D, session.console.verity.m_20189_());
    }
}

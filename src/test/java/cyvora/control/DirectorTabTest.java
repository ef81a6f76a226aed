/*
 * Drives the Director tab's event buttons and checks their effects on control mode, karma,
 * Verity's face variant, the level's time value, Sunny's mob effects and the lightning bolts in
 * the state dump. Some buttons need two clicks. The first click only relabels the button to a
 * confirm prompt, which the tests check by asserting that the result message is still absent.
 * Look, Freeze and the scenes act on the nearest normal Verity, so picking up the session's own
 * Verity makes them report that none was found.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import net.minecraft.world.effect.MobEffects;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.event.WorldSpawnData;

class DirectorTabTest {
    private static final String[] TAB = {"key open_menu", "click >", "click >", "click Director"};

    /**
     * Counts lightning_bolt occurrences by splitting on it. Limit -1 keeps trailing empty pieces,
     * so a match at the very end still counts: n matches give n + 1 pieces.
     */
    private static int bolts(String state) {
        return state.split("lightning_bolt", -1).length - 1;
    }

    /**
     * m_46468_ modulo 24000, compared below with 13000, 18000 and 1000.
     */
    private static long timeOfDay(Session session) {
        return session.console.level.m_46468_() % 24_000L;
    }

    @Test
    void countdownsAnnounceTheEventAndTurnVerityHostile() {
        Session session = new Session();
        session.run(TAB);
        String out = session.run("click 3 day event", "tick");
        assertTrue(out.contains("[chat Sunny] Something is coming in 3 days."), out);
        assertEquals(ControlMode.HOSTILE, VerityControlData.get(session.console.level).mode());
        // The 3-day countdown sets karma to 4, a neutral face and time 13000, while the 1-day
        // countdown below goes to karma 0, the noface variant and 18000.
        assertEquals(4.0F, WorldSpawnData.get(session.console.level).verityKarma);
        assertEquals("neutral", session.console.verity.getVariant());
        assertEquals(13_000L, timeOfDay(session));

        out = session.run("click 1 day event", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Something is coming in 1 day."), out);
        assertEquals(0.0F, WorldSpawnData.get(session.console.level).verityKarma);
        assertEquals("noface", session.console.verity.getVariant());
        assertEquals(18_000L, timeOfDay(session));
        // The 1-day event leaves three bolts in the state dump.
        assertEquals(3, bolts(out), out);
    }

    @Test
    void summonDemonIsRefusedOnPeacefulAndConfirmedOtherwise() {
        Session session = new Session();
        session.run("difficulty peaceful");
        session.run(TAB);
        // On peaceful, even the confirming second click is blocked, and no (demon) entry appears.
        String out = session.run("click Summon demon", "click Click again to summon", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Demon scene blocked. Set difficulty above Peaceful first."), out);
        assertFalse(out.contains("(demon)"), out);

        session.run("difficulty normal");
        session.run(TAB);
        // On normal, the first click alone summons nothing. The second click turns Verity
        // monstrous and gives Sunny MobEffects.f_216964_.
        out = session.run("click Summon demon", "tick");
        assertFalse(out.contains("monster form"), out);
        out = session.run("click Click again to summon", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Event Director: monster form summoned from the nearest Verity."), out);
        assertTrue(out.contains("(demon)"), out);
        assertTrue(session.console.verity.isMonstrous());
        assertNotNull(session.console.sunny.m_21124_(MobEffects.f_216964_));
    }

    @Test
    void weatherAndScareButtons() {
        Session session = new Session();
        session.run(TAB);
        String out = session.run("click Midnight storm", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Event Director: midnight storm started."), out);
        assertEquals(18_000L, timeOfDay(session));
        // Midnight storm sets the time to 18000 and leaves 7 bolts in the state dump.
        assertEquals(7, bolts(out), out);

        // After this run of buttons, the state lists 12 bolts in all and Sunny has both f_216964_
        // and f_19610_. Two "You feel watched." lines come directly before the particle ring
        // message.
        out = session.run("click Blackout", "tick", "click Thunder", "tick", "click Whisper", "tick", "click Door knock", "tick",
                "click Watched scene", "tick", "click Particle ring", "tick", "state");
        assertNotNull(session.console.sunny.m_21124_(MobEffects.f_216964_));
        assertNotNull(session.console.sunny.m_21124_(MobEffects.f_19610_));
        assertEquals(12, bolts(out), out);
        assertTrue(out.contains("[chat Sunny] You feel watched.\n[chat Sunny] You feel watched.\n"
                + "[chat Sunny] Event Director: particle ring played."), out);
    }

    @Test
    void lookFreezeAndClearActOnTheNearestVerity() {
        Session session = new Session();
        VerityEntity verity = session.console.verity;
        // Verity's m_146922_ is set to 90 first so that Look at me makes a visible change.
        // Afterwards m_146908_ reads -180 to within 0.001.
        verity.m_146922_(90.0F);
        session.run(TAB);
        String out = session.run("click Look at me", "tick", "click Freeze Verity", "tick");
        assertTrue(out.contains("[chat Sunny] Event Director: nearest Verity is looking at you."), out);
        assertEquals(-180.0F, verity.m_146908_(), 1.0E-3F);
        assertTrue(out.contains("[chat Sunny] Event Director: Verity freeze on."), out);
        assertTrue(verity.m_21525_());

        // Clear scene needs a second click. It then undoes the freeze, sets the happy face,
        // removes the f_216964_ effect that Blackout added, and returns the mode to VANILLA.
        out = session.run("click Blackout", "tick", "click Clear scene", "tick");
        assertFalse(out.contains("scene cleared"), out);
        out = session.run("click Click again to clear", "tick");
        assertTrue(out.contains("[chat Sunny] Event Director: scene cleared."), out);
        assertFalse(verity.m_21525_());
        assertEquals("happy", verity.getVariant());
        assertNull(session.console.sunny.m_21124_(MobEffects.f_216964_));
        assertEquals(ControlMode.VANILLA, VerityControlData.get(session.console.level).mode());
    }

    @Test
    void withoutANormalVerityLookAndFreezeSayNoneIsNearby() {
        Session session = new Session();
        // Interacting with the session's Verity picks him up, so no normal Verity is near. Both
        // buttons then report none, counted by splitting on the escaped message.
        session.run("interact " + session.console.verity.m_19879_(), "tick");
        session.run(TAB);
        String out = session.run("click Look at me", "tick", "click Freeze Verity", "tick");
        assertEquals(2, out.split("Event Director: no normal Verity found nearby\\.", -1).length - 1, out);
    }

    @Test
    void theFiveScenes() {
        Session session = new Session();
        VerityEntity verity = session.console.verity;
        session.run(TAB);
        // Each scene sends its own line just before the preset name and sets a face. Door horror
        // gives serious_2, House gives noface, and Forest gives serious_3 and puts f_19597_ on
        // Sunny.
        String out = session.run("click Door horror", "tick");
        assertTrue(out.contains("[chat Sunny] Something is knocking.\n[chat Sunny] Scene preset: Door Horror."), out);
        assertEquals("serious_2", verity.getVariant());

        out = session.run("click House", "tick");
        assertTrue(out.contains("[chat Sunny] Something is inside your house.\n[chat Sunny] Scene preset: House Intruder."), out);
        assertEquals("noface", verity.getVariant());

        out = session.run("click Forest", "tick");
        assertTrue(out.contains("[chat Sunny] You feel watched.\n[chat Sunny] Scene preset: Forest Stalker."), out);
        assertEquals("serious_3", verity.getVariant());
        assertNotNull(session.console.sunny.m_21124_(MobEffects.f_19597_));

        out = session.run("click Fake peaceful", "tick");
        assertTrue(out.contains("[chat Sunny] Everything is fine.\n[chat Sunny] Scene preset: Fake Peaceful."), out);
        assertEquals(ControlMode.FRIENDLY, VerityControlData.get(session.console.level).mode());
        // Fake peaceful switches the mode to FRIENDLY and sets the time to 1000.
        assertEquals(1_000L, timeOfDay(session));

        // Final day needs Confirm final. It then runs the 1-day countdown, the monster summon and
        // the final-day message, in that order.
        out = session.run("click Final day", "tick");
        assertFalse(out.contains("final day"), out);
        out = session.run("click Confirm final", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Something is coming in 1 day.\n"
                + "[chat Sunny] Event Director: monster form summoned from the nearest Verity.\n"
                + "[chat Sunny] The final day has started."), out);
        assertTrue(out.contains("(demon)"), out);
    }
}

/*
 * Reads the HUD lines a Session prints after menu clicks and ticks: the Verity morph and its
 * Monster Form, Verity Ascension with the camera changes it makes, and patrol point markers. Each
 * test checks chat output alongside the [hud] and [marker] lines, and the morph test ends by
 * returning Sunny to player form.
 */
package cyvora.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import net.minecraft.client.CameraType;

class HudOverlayTest {
    @Test
    void morphHudShowsTheVerityThenTheMonsterForm() {
        Session session = new Session();
        String out = session.run("hud", "key open_menu", "click Morph", "click Choose a player", "click Sunny",
                "click Become Verity", "close", "tick", "hud");
        assertTrue(out.contains("[hud] VERITY MORPH\n[hud] R  Sequence / switch body\n[hud] O  OP menu   Hold R  Restore"), out);
        // Only the output before the morph chat line is checked, so the first hud call, made while
        // unmorphed, must show no MORPH text.
        assertFalse(out.substring(0, out.indexOf("[chat Sunny] You are Verity")).contains("MORPH"), out);

        // The second morph_switch comes 200 ticks after the first, and it is the one the chat
        // confirms as control of Monster Form; the HUD then lists each ability as OFF or READY.
        out = session.run("key morph_switch", "tick 200", "key morph_switch", "tick 5", "hud");
        assertTrue(out.contains("[chat Sunny] You are controlling Monster Form."), out);
        assertTrue(out.contains("[hud] MONSTER FORM\n[hud] H Hunt  OFF\n[hud] VISION  OFF\n[hud] F  POUNCE  READY\n"
                + "[hud] C  ROAR      READY\n[hud] Rage\n[hud] X Vision  V Grab  Space Climb"), out);

        // Client morph state outlives a Session in this JVM: turn back.
        out = session.run("key open_menu", "click Morph", "click Choose a player", "click Sunny", "click Return to player",
                "close", "tick", "hud");
        assertTrue(out.contains("[chat Sunny] Your original player form was restored."), out);
        assertFalse(out.contains("MORPH") || out.contains("MONSTER"), out);
    }

    @Test
    void ascensionTurnsTheCameraAndTheHudShowsThePowers() {
        Session session = new Session();
        String out = session.run("key open_menu", "click >", "click Ascension", "click Start / remove", "click Sunny", "tick 50", "hud");
        assertTrue(out.contains("[chat Sunny] Verity Ascension has begun."), out);
        assertFalse(out.contains("ASCENDED"), out);
        // Fifty ticks in, the ascension has begun but not finished, and the camera type read from
        // the client is third person front.
        assertEquals(CameraType.THIRD_PERSON_FRONT, session.console.client.f_91066_.m_92176_());

        out = session.run("tick 250", "hud");
        assertTrue(out.contains("[chat Sunny] Verity Ascension complete. The fusion is stable."), out);
        assertTrue(out.contains("[hud] ASCENDED VERITY\n[hud] IMMORTAL  FLIGHT  JUDGEMENT\n"
                + "[hud] Z  Void Gaze    J  Stop Time\n[hud] N  Reality Break  M  Darkness\n[hud] U  Verity Storm  L  Teleport\n"
                + "[hud] P  ABSOLUTE FUSION  64 blocks\n[hud] O  Controls    Double jump  Fly"), out);
        // After 250 more ticks the ascension reports complete and the camera is back in first
        // person.
        assertEquals(CameraType.FIRST_PERSON, session.console.client.f_91066_.m_92176_());
    }

    @Test
    void patrolPointsAreLabelledUntilTheirMarkersAreHidden() {
        Session session = new Session();
        String out = session.run("key open_menu", "click >", "click >", "click >", "click >", "click Patrol",
                "click Add point here", "tick 20", "hud");
        assertTrue(out.contains("[chat Sunny] Patrol point 1 saved.") && out.contains("[marker] Patrol #1"), out);

        // Open editor then Markers hides the markers, so no [marker] line remains after 20 ticks.
        out = session.run("click Open editor", "click Markers", "tick 20", "hud");
        assertFalse(out.contains("[marker]"), out);
    }
}

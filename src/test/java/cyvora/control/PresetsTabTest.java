/*
 * Loads each built-in preset from the Presets tab and checks the settings it leaves, then saves
 * and loads a custom slot. The presets run one after another on one session, so each result starts
 * from whatever the previous preset left. Presets that also trigger a mood or Director action
 * print those messages before the Preset loaded line. Full chaos and Back to normal need a
 * confirming second click.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.event.WorldSpawnData;

class PresetsTabTest {
    private static final String[] TAB = {"key open_menu", "click >", "click >", "click Presets"};

    /**
     * silentSpeech is expected to be off after every preset checked here, so it is not a
     * parameter.
     */
    private static void assertSettings(Session session, ControlMode mode, boolean noLimits, boolean following, float karma) {
        VerityControlData data = VerityControlData.get(session.console.level);
        assertEquals(mode, data.mode());
        assertEquals(noLimits, data.noLimits());
        assertEquals(following, data.following());
        assertFalse(data.silentSpeech());
        assertEquals(karma, WorldSpawnData.get(session.console.level).verityKarma);
    }

    @Test
    void eachPresetLoadsWithTheSettingsItNames() {
        Session session = new Session();
        session.run(TAB);
        String out = session.run("click Safe testing", "tick");
        assertTrue(out.contains("[chat Sunny] Preset loaded: Safe Testing. No limits on, karma high, event stopped."), out);
        assertSettings(session, ControlMode.VANILLA, true, false, 20.0F);

        out = session.run("click Friend troll", "tick");
        assertTrue(out.contains("[chat Sunny] Mood: creepy.\n[chat Sunny] You feel watched.\n[chat Sunny] Preset loaded: Friend Troll."), out);
        assertEquals("serious_3", session.console.verity.getVariant());

        // The first click on Full chaos only asks for confirmation.
        out = session.run("click Full chaos", "tick");
        assertFalse(out.contains("Preset loaded"), out);
        out = session.run("click Click again for chaos", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Preset loaded: Full Chaos. Hostile mode, storm, blackout, no limits."), out);
        assertSettings(session, ControlMode.HOSTILE, true, false, 0.0F);
        // Full chaos leaves the time at 18000 and five bolts in the state dump.
        assertEquals(18_000L, session.console.level.m_46468_() % 24_000L);
        assertEquals(5, out.split("lightning_bolt", -1).length - 1, out);

        // TAB runs again before the remaining presets are clicked.
        session.run(TAB);
        out = session.run("click Horror scene", "tick");
        assertTrue(out.contains("[chat Sunny] You feel watched.\n[chat Sunny] Preset loaded: Cinematic Horror."), out);

        // /sunny debug prints the bodyguard summary showing two super guards in Normal mode.
        out = session.run("click Guard army", "tick", "/sunny debug");
        assertTrue(out.contains("[chat Sunny] Preset loaded: Bodyguard Army. Guards are active, super, and holding an area."), out);
        assertTrue(out.contains("Bodyguards: 2/2 | Mode: Normal | Super: true"), out);

        out = session.run("click Creator mode", "tick");
        assertTrue(out.contains("[chat Sunny] Event Director: nearest Verity is looking at you.\n"
                + "[chat Sunny] Preset loaded: Creator Mode. Safe, clean and ready for recording."), out);
        // Creator mode gives FRIENDLY, no limits on, following on and karma 20, and it also turns
        // the nearest Verity toward Sunny.
        assertSettings(session, ControlMode.FRIENDLY, true, true, 20.0F);

        out = session.run("click Survival balanced", "tick");
        assertTrue(out.contains("[chat Sunny] Preset loaded: Survival Balanced. No limits off, normal mood, no active event."), out);
        assertSettings(session, ControlMode.VANILLA, false, false, 10.0F);

        // Back to normal restores VANILLA and karma 10 but keeps no limits on, unlike Survival
        // balanced, which turns it off.
        out = session.run("click Back to normal", "click Click again to normalize", "tick");
        assertTrue(out.contains("[chat Sunny] Mood: normal.\n[chat Sunny] Preset loaded: Back to Normal."), out);
        assertSettings(session, ControlMode.VANILLA, true, false, 10.0F);
    }

    @Test
    void customSlotsSaveAndLoadThePlayersOwnSettings() {
        Session session = new Session();
        session.run(TAB);
        // Slots 1 and 3 are empty in a fresh session.
        String out = session.run("click Load 1", "tick", "click Load 3", "tick");
        assertTrue(out.contains("[chat Sunny] Custom preset slot 1 is empty."), out);
        assertTrue(out.contains("[chat Sunny] Custom preset slot 3 is empty."), out);

        // Slot 2 captures Creator mode's settings. Loading it after Survival balanced brings back
        // FRIENDLY, no limits and following.
        out = session.run("click Creator mode", "tick", "click Save 2", "tick", "click Survival balanced", "tick", "click Load 2", "tick");
        assertTrue(out.contains("[chat Sunny] Custom preset slot 2 saved."), out);
        assertTrue(out.contains("[chat Sunny] Custom preset slot 2 loaded."), out);
        VerityControlData data = VerityControlData.get(session.console.level);
        assertEquals(ControlMode.FRIENDLY, data.mode());
        assertTrue(data.noLimits());
        assertTrue(data.following());
    }
}

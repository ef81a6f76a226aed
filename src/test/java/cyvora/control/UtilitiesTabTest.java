/*
 * Covers the Utilities tab's recovery and reset actions, which undo state left by other tabs:
 * boxed and carried Verity, monster events, moved entities and changed settings. Reset actions
 * need two clicks, and the first only relabels the button. Each test sets up its state through the
 * same panel and commands a player would use, then reads the chat counts and the state dump.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.event.WorldSpawnData;

class UtilitiesTabTest {
    private static final String[] TAB = {"key open_menu", "click >", "click >", "click Utilities"};

    @Test
    void emergencyResetTakesTwoClicksAndBringsBackBoxedAndCarriedVerity() {
        Session session = new Session();
        int first = session.console.verity.m_19879_();
        // Summons a second Verity and takes its id from the "summoned #id" reply.
        String second = session.run("summon verity 3 64 3").replaceAll("(?s).*summoned #(\\d+).*", "$1");
        // Sets up one carried Verity (the first, picked up by hand) and one boxed Verity (the
        // second, packed while looked at).
        String out = session.run("interact " + first, "tick", "look " + second, "key open_menu", "click >", "click >", "click >", "click Delivery", "click Pack", "tick", "close");
        assertTrue(out.contains("[chat Sunny] Verity is now in your inventory."), out);
        session.run(TAB);
        // The first click only changes the button to "Click again to reset".
        out = session.run("click Emergency reset", "tick", "screen");
        assertFalse(out.contains("Emergency Reset complete"), out);
        assertTrue(out.contains("[widget] Click again to reset"), out);
        out = session.run("click Click again to reset", "tick", "state");
        // The report counts exactly one boxed and one carried Verity and zero for every other
        // kind.
        assertTrue(out.contains("[chat Sunny] Emergency Reset complete: 0 player morph state(s), 0 morph body/bodies, 0 bodyguard(s), "
                + "1 boxed Verity, 1 carried Verity, 0 ascension link(s), and 0 hunt glow(s) cleared."), out);
        assertFalse(out.contains("verity_box"), out);
        assertFalse(out.contains("[inventory"), out);
        // Both Veritys are back in the world: the state holds two matches of "] #id verity ". The
        // trailing space keeps verity_box lines out of the count.
        assertEquals(2, out.split("\\] #\\d+ verity ", -1).length - 1, out);
    }

    @Test
    void recoverMorphBodiesWhenNotMorphed() {
        Session session = new Session();
        session.run(TAB);
        // When Sunny is not morphed, the action says so and closes the panel.
        String out = session.run("click Recover morph bodies", "tick", "screen");
        assertTrue(out.contains("[chat Sunny] You are not morphed. Any orphaned morph bodies were removed."), out);
        assertTrue(out.contains("[screen] none"), out);
    }

    @Test
    void bringEverythingBackCallsVerityToSunnyAndTheReportCountsIt() {
        Session session = new Session();
        // Verity is moved to 30, 64, 30 first. Bring everything back then puts him at x and z 1.5.
        session.console.verity.m_6021_(30.0D, 64.0D, 30.0D);
        session.run(TAB);
        String out = session.run("click Bring everything back", "tick", "click Create a debug report", "tick");
        assertTrue(out.contains("[chat Sunny] Recall complete: normal Verity recalled, 0 morph bodies moved."), out);
        assertEquals(1.5D, session.console.verity.m_20185_(), 1.0E-6);
        assertEquals(1.5D, session.console.verity.m_20189_(), 1.0E-6);
        assertTrue(out.contains("[chat Sunny] === Verity Addon Debug Report ==="), out);
        // The debug report counts the one recalled Verity and finds no demons, morph bodies or
        // boxes.
        assertTrue(out.contains("[chat Sunny] Entities: 1 normal Verity, 0 hostile demon(s), 0 morph body/bodies, 0 active delivery box(es)."), out);
    }

    @Test
    void stopMonsterEventRemovesTheDemonAndCalmsVerity() {
        Session session = new Session();
        // Starts a monster event through the Director tab. Stop the monster event then removes the
        // demon, sets VANILLA and karma 10, and clears isMonstrous.
        String out = session.run("key open_menu", "click >", "click >", "click Director", "click Summon demon", "click Click again", "tick");
        assertTrue(out.contains("monster form summoned"), out);
        session.run(TAB);
        out = session.run("click Stop the monster event", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Monster event stopped. Verity returned to normal."), out);
        assertFalse(out.contains("(demon)"), out);
        assertEquals(ControlMode.VANILLA, VerityControlData.get(session.console.level).mode());
        assertEquals(10.0F, WorldSpawnData.get(session.console.level).verityKarma);
        assertFalse(session.console.verity.isMonstrous());
    }

    @Test
    void resetEverySettingRestoresDefaultsAfterConfirming() {
        Session session = new Session();
        // Creator mode turns following on so that the reset has something to undo.
        session.run("key open_menu", "click >", "click >", "click Presets", "click Creator mode", "tick", "close");
        VerityControlData data = VerityControlData.get(session.console.level);
        assertTrue(data.following());
        session.run(TAB);
        String out = session.run("click Reset every setting", "tick");
        assertFalse(out.contains("restored to their defaults"), out);
        out = session.run("click Click again to reset all", "tick");
        assertTrue(out.contains("[chat Sunny] All Verity addon settings were restored to their defaults."), out);
        // After confirming, the mode is VANILLA, no limits is on and following is off. These are
        // read from the same data instance fetched before the reset.
        assertEquals(ControlMode.VANILLA, data.mode());
        assertTrue(data.noLimits());
        assertFalse(data.following());
    }
}

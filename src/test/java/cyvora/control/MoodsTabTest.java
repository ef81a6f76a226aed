/*
 * Clicks each mood on the Moods tab and checks the chat reply, control mode, silent-speech flag,
 * karma and face variant. It then checks which moods end a running monster event.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.event.WorldSpawnData;

class MoodsTabTest {
    @Test
    void eachMoodSetsModeSilenceKarmaAndFace() {
        Session session = new Session();
        session.run("key open_menu", "click >", "click >", "click Moods");
        // Each row holds label, chat text, mode, silentSpeech, karma and variant. The moods run in
        // this order on one session, so each row also shows a mood overriding the last one: Silent
        // turns silentSpeech on and Observer turns it back off.
        Object[][] moods = {
            {"Angry", "Mood: angry.", ControlMode.HOSTILE, false, 0.0F, "smiling_evil"},
            {"Normal", "Mood: normal.", ControlMode.VANILLA, false, 10.0F, "happy"},
            {"Friendly", "Mood: friendly.", ControlMode.FRIENDLY, false, 20.0F, "happy_talking"},
            {"Creepy", "Mood: creepy.", ControlMode.VANILLA, false, 6.0F, "serious_3"},
            {"Silent", "Mood: silent. Verity will stop talking.", ControlMode.VANILLA, true, 10.0F, "neutral"},
            {"Observer", "Mood: observer.", ControlMode.VANILLA, false, 12.0F, "neutral_talking"},
        };
        // data is fetched once and read after every click, so the moods update this same
        // VerityControlData instance. WorldSpawnData is fetched afresh on each check.
        VerityControlData data = VerityControlData.get(session.console.level);
        for (Object[] mood : moods) {
            String out = session.run("click " + mood[0], "tick");
            assertTrue(out.contains("[chat Sunny] " + mood[1]), out);
            assertEquals(mood[2], data.mode(), (String) mood[0]);
            assertEquals(mood[3], data.silentSpeech(), (String) mood[0]);
            assertEquals(mood[4], WorldSpawnData.get(session.console.level).verityKarma, (String) mood[0]);
            assertEquals(mood[5], session.console.verity.getVariant(), (String) mood[0]);
        }
    }

    @Test
    void calmMoodsEndTheMonsterEventButAngryKeepsIt() {
        Session session = new Session();
        // Summons the monster form through the Director tab first. Angry keeps the (demon) entry,
        // while Friendly removes it and clears isMonstrous.
        session.run("key open_menu", "click >", "click >", "click Director", "click Summon demon", "click Click again", "tick");
        session.run("key open_menu", "click >", "click >", "click Moods");
        String out = session.run("click Angry", "tick", "state");
        assertTrue(out.contains("(demon)"), out);
        out = session.run("click Friendly", "tick", "state");
        assertFalse(out.contains("(demon)"), out);
        assertFalse(session.console.verity.isMonstrous());
    }
}

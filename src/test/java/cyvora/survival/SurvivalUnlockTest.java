/*
 * Tests survival unlock cards and how the panel reacts to the unlock mask. Cards are given and
 * used through the console, then the tests check chat, XP levels, stack counts and the stored
 * mask. Screen dumps and ClientSurvivalUnlocks show which tabs are active for ops, for non-ops
 * with world access, and for non-ops holding saved unlock bits.
 */
package cyvora.survival;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientSurvivalUnlocks;
import host.Session;
import net.minecraft.world.InteractionHand;

class SurvivalUnlockTest {
    @Test
    void panelCardRedeemsOnceForItsXpAndOpensThePanel() {
        Session session = new Session();
        // A non-op who has not redeemed the card is refused when opening the menu, on the action
        // bar rather than in chat.
        String out = session.run("op off", "respawn", "key open_menu");
        assertTrue(out.contains("[actionbar Sunny] Redeem Sunny OP Panel Card first."), out);

        // Four levels is short of the 5-level cost. The refusal keeps both cards in hand.
        out = session.run("give sunny_op_panel:panel_card 2", "xp 4", "use");
        assertTrue(out.contains("[chat Sunny] Not enough XP for Sunny OP Panel Card. Cost: 5 levels. You have 4."), out);
        assertEquals(2, session.console.sunny.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        // With 7 levels, the first use costs 5 and leaves 2. The second use is refused as already
        // unlocked and consumes nothing, so one card remains and the mask holds only the PANEL
        // bit.
        out = session.run("xp 7", "use", "use");
        assertTrue(out.contains("[chat Sunny] Unlocked: OP Panel.\n[chat Sunny] OP Panel is already unlocked."), out);
        assertEquals(2, session.console.sunny.f_36078_);
        assertEquals(1, session.console.sunny.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertEquals(SurvivalUnlock.PANEL.bit(), SurvivalUnlocks.rawMask(session.console.sunny));

        out = session.run("key open_menu", "screen");
        assertTrue(out.contains("[screen] VerityControlScreen"), out);
        // With only the panel redeemed, Behavior is active and the other first-page tabs are
        // inactive.
        assertTrue(out.contains("[widget] Behavior\n[widget] Appearance (inactive)\n[widget] Squad (inactive)\n"
                + "[widget] Morph (inactive)\n"), out);
    }

    @Test
    void visibleMaskJoinsOpWorldAccessAndSavedBits() {
        Session session = new Session();
        String out = session.run("give sunny_op_panel:moods_card", "use");
        assertTrue(out.contains("[chat Sunny] Unlocked: Moods."), out);
        assertEquals(0, session.console.sunny.f_36078_, "an op redeems for free");

        // Pages five times to Permissions and turns on non-op Morph access.
        out = session.run("key open_menu", "click >", "click >", "click >", "click >", "click >", "click Permissions",
                "click Morph access", "tick", "close", "op off");
        assertTrue(out.contains("[chat Sunny] Non-OP morph access: ON"), out);
        assertTrue(ClientSurvivalUnlocks.has(SurvivalUnlock.BODYGUARDS), "synced while op: every tab");

        out = session.run("key open_menu", "screen"); // the panel asks for its unlocks as it opens
        // Once op is gone, Morph stays active through world access. ITEMS is off because neither
        // the saved bits nor world access grant it.
        assertTrue(out.contains("[widget] Behavior\n[widget] Appearance (inactive)\n[widget] Squad (inactive)\n"
                + "[widget] Morph\n"), out);
        assertTrue(ClientSurvivalUnlocks.has(SurvivalUnlock.PANEL) && ClientSurvivalUnlocks.has(SurvivalUnlock.MOODS));
        assertFalse(ClientSurvivalUnlocks.has(SurvivalUnlock.ITEMS));
    }

    @Test
    void survivalPlayerPagesPastLockedTabsToMoodsAndSettings() {
        Session session = new Session();
        // Twenty levels pays for all three cards the player redeems.
        session.run("op off", "respawn", "xp 20", "give sunny_op_panel:panel_card", "use",
                "give sunny_op_panel:behavior_card", "use", "give sunny_op_panel:moods_card", "use");
        String out = session.run("key open_menu", "click >", "click Creepy", "tick", "screen");
        assertTrue(out.contains("[chat Sunny] Mood: creepy."), out);
        // Moods is active on the second page while Presets and Director stay locked.
        assertTrue(out.contains("[widget] Presets (inactive)\n[widget] Director (inactive)\n[widget] Moods\n"), out);

        // The next page shows Settings and Languages active. Two back clicks return to the first
        // page, where the back button is inactive.
        out = session.run("click >", "screen");
        assertTrue(out.contains("[widget] Settings\n[widget] Languages\n[widget] >\n[widget] White particles"), out);
        out = session.run("click <", "click <", "screen");
        assertTrue(out.contains("[widget] < (inactive)\n[widget] Behavior\n"), out);
    }
}

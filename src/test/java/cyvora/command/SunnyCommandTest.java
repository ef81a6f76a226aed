/*
 * Runs /sunny subcommands in a Session and checks their chat replies and effects: the version and
 * debug reports, reload of the runtime from a world's saved data, reset_data, the bounded mod item
 * XP cost and its sync to the client, survival unlock masks, story lines, and refusal for a non-op
 * player.
 */
package cyvora.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientItemXpConfig;
import cyvora.control.AdminItemXpConfig;
import cyvora.control.ControlMode;
import cyvora.control.ControlRuntime;
import cyvora.control.CooldownAbility;
import cyvora.control.CooldownSettings;
import cyvora.control.StoryLineData;
import cyvora.control.VerityControlData;
import cyvora.survival.SurvivalUnlock;
import cyvora.survival.SurvivalUnlocks;
import host.Session;
import net.minecraft.nbt.CompoundTag;

class SunnyCommandTest {
    @Test
    void versionNamesTheModAndProtocol() {
        String out = new Session().run("/sunny version");
        assertTrue(out.contains("[chat Sunny] Sunny's OP Panel v1.1.4 | network protocol 37"), out);
    }

    @Test
    void debugReportsTheWorld() {
        // A fresh Session holds one normal Verity, and the summoned demon makes one hostile demon;
        // each expected report line must appear after the chat prefix.
        String out = new Session().run("summon demon 4 64 4", "/sunny debug");
        for (String line : new String[] {"=== Verity Addon Debug Report ===", "Sunny: v1.1.4 | protocol 37",
                "Dimension: minecraft:overworld", "Behavior: VANILLA | No Limits: true | Follow: false",
                "Morph: inactive", "Ascension: inactive", "Bodyguards: 0/",
                "Entities: 1 normal Verity, 1 hostile demon(s), 0 morph body/bodies"}) {
            assertTrue(out.contains("[chat Sunny] " + line), line + "\n" + out);
        }
    }

    @Test
    void reloadReadsTheRuntimeBackFromSavedData() {
        // The first world turns No limits off and leaves VANILLA mode, and ControlRuntime still
        // reports both after that Session's commands have run.
        new Session().run("key open_menu", "click Stay friendly", "tick", "key open_menu", "click No limits", "tick");
        assertFalse(ControlRuntime.noLimits());
        assertNotEquals(ControlMode.VANILLA, ControlRuntime.mode());
        Session session = new Session(); // another world in the same game: the runtime still holds the first one's
        VerityControlData data = VerityControlData.get(session.console.level);
        // Until /sunny reload, the runtime holds the first world's values; reload takes this
        // world's saved VANILLA mode and turns No limits back on.
        String out = session.run("/sunny reload");
        assertTrue(out.contains("[chat Sunny] Sunny reload complete. Runtime, XP config, and unlock sync refreshed."), out);
        assertEquals(ControlMode.VANILLA, data.mode());
        assertEquals(data.mode(), ControlRuntime.mode());
        assertTrue(ControlRuntime.noLimits());
    }

    @Test
    void resetDataClearsWhatItNames() {
        Session session = new Session();
        // Sets up one of each thing reset_data clears: a story line, a mod item XP cost of 40, all
        // unlocks, a preset in Save 1, a raised MORPH_SMASH cooldown and the panel's visual flags.
        session.run("/sunny story add 3 Knock knock", "/sunny xp mod_items 40", "/sunny unlocks unlock_all",
                "key open_menu", "click >", "click >", "click Save 1", "tick",
                "click >", "click Cooldowns", "click +", "tick", "close");
        CompoundTag saved = session.console.sunny.getPersistentData();
        assertTrue(saved.m_128441_("SunnyOpShowAscensionLightning"), "the panel saved its visual flags");
        assertEquals(40, CooldownSettings.ticks(session.console.sunny, CooldownAbility.MORPH_SMASH));

        String out = session.run("/sunny reset_data", "tick");
        assertTrue(out.contains("[chat Sunny] Sunny data reset: 1 story line(s), 1 custom preset slot(s), this player's"
                + " survival unlocks, visual settings, cooldown settings, and item XP config restored."), out);
        assertTrue(StoryLineData.get(session.console.level).lines().isEmpty());
        // The tag read before the reset is checked again after it, for the removed preset slot and
        // visual flag keys.
        assertFalse(saved.m_128441_("SunnyCustomPresetSlots"));
        assertEquals(0, SurvivalUnlocks.rawMask(session.console.sunny));
        assertFalse(saved.m_128441_("SunnyOpShowAscensionLightning"));
        assertEquals(CooldownAbility.MORPH_SMASH.defaultTicks(),
                CooldownSettings.ticks(session.console.sunny, CooldownAbility.MORPH_SMASH));
        // Both the server config and the client copy return to the cost of 15 levels.
        assertEquals(15, AdminItemXpConfig.get(session.console.server).modItemCost());
        assertEquals(15, ClientItemXpConfig.modItemCost());
    }

    @Test
    void xpCostIsSavedBoundedAndSyncedToClients() {
        Session session = new Session();
        // Without a number the command reports the current cost; 301 is refused by the argument's
        // upper bound of 300, so the cost stays at 40.
        String out = session.run("/sunny xp mod_items", "/sunny xp mod_items 40", "tick", "/sunny xp mod_items 301",
                "/sunny xp mod_items");
        assertTrue(out.contains("[chat Sunny] Mod item XP cost is 15 levels."), out);
        assertTrue(out.contains("[chat Sunny] Mod item XP cost set to 40 levels."), out);
        assertTrue(out.contains("[chat Sunny] Integer must not be more than 300, found 301"), out);
        assertTrue(out.contains("[chat Sunny] Mod item XP cost is 40 levels."), out);
        // The client copy reads 40 once the set and a tick have run.
        assertEquals(40, ClientItemXpConfig.modItemCost());

        new Session(); // a fresh world at 15: logging in tells the client
        assertEquals(15, ClientItemXpConfig.modItemCost());
    }

    @Test
    void unlocksReportAndChangeTheSavedMask() {
        Session session = new Session();
        String out = session.run("/sunny unlocks status");
        // A new player has none of the 15 tabs, and the report lists them all as missing in this
        // order.
        assertTrue(out.contains("[chat Sunny] Sunny unlocks: 0/15 saved. Missing: OP Panel, Behavior, Appearance, Squad,"
                + " Morph, Utilities, Bodyguards, Tactical, Delivery, Ascension, Cooldowns, Items, Presets, Director, Moods"), out);

        out = session.run("/sunny unlocks unlock_all", "/sunny unlocks status");
        assertTrue(out.contains("[chat Sunny] All Sunny survival tabs unlocked for Sunny."), out);
        assertTrue(out.contains("[chat Sunny] Sunny unlocks: 15/15 saved. Missing: none"), out);
        // unlock_all sets the mask to SurvivalUnlock.ALL_MASK, and reset brings it back to 0.
        assertEquals(SurvivalUnlock.ALL_MASK, SurvivalUnlocks.rawMask(session.console.sunny));

        out = session.run("/sunny unlocks reset");
        assertTrue(out.contains("[chat Sunny] Sunny survival unlocks reset for Sunny."), out);
        assertEquals(0, SurvivalUnlocks.rawMask(session.console.sunny));
    }

    @Test
    void storyLinesAreSavedListedAndCleared() {
        Session session = new Session();
        // The §§ text counts as empty for both test and add, so two empty replies appear and only
        // the two earlier lines stay saved.
        String out = session.run("/sunny story list", "/sunny story add 3 Knock knock", "/sunny story add 5 Behind you",
                "/sunny story list", "/sunny story test Boo", "tick", "/sunny story test §§", "/sunny story add 2 §§");
        assertTrue(out.contains("[chat Sunny] No Sunny story lines are saved."), out);
        assertTrue(out.contains("[chat Sunny] Story line #1 saved for day 3."), out);
        assertTrue(out.contains("[chat Sunny] Sunny story lines:"), out);
        // Each listed line shows its number, its day and a two-digit hour:minute time before the
        // text.
        assertTrue(out.matches("(?s).*\\[chat Sunny] #1 day 3 @ \\d\\d:\\d\\d: Knock knock\n"
                + "\\[chat Sunny] #2 day 5 @ \\d\\d:\\d\\d: Behind you\n.*"), out);
        assertTrue(out.contains("[chat Sunny] <Verity> Boo\n[chat Sunny] Story line tested."), out);
        assertTrue(out.contains("[verity says] Boo"), out);
        // Splitting with limit -1 and subtracting one counts the occurrences, even when the last
        // one ends the output.
        assertEquals(2, out.split("Story line was empty\\.", -1).length - 1, out);
        assertEquals(2, StoryLineData.get(session.console.level).lines().size());

        out = session.run("/sunny story clear_day 3", "/sunny story clear_all", "/sunny story list");
        // clear_day 3 removes only Knock knock, which leaves Behind you for clear_all.
        assertTrue(out.contains("[chat Sunny] Removed 1 story line(s) from day 3."), out);
        assertTrue(out.contains("[chat Sunny] Removed 1 story line(s).\n[chat Sunny] No Sunny story lines are saved."), out);
        assertTrue(StoryLineData.get(session.console.level).lines().isEmpty());
    }

    @Test
    void nonOpCannotRunSunny() {
        Session session = new Session();
        // Without op, the /sunny command is reported unknown for both calls, and the mask stays 0.
        String out = session.run("op off", "/sunny version", "/sunny unlocks unlock_all");
        assertFalse(out.contains("Sunny's OP Panel v1.1.4"), out);
        assertEquals(2, out.split("Unknown or incomplete command", -1).length - 1, out);
        assertEquals(0, SurvivalUnlocks.rawMask(session.console.sunny));
    }
}

/*
 * Checks that panel settings reach the server and that the server's values show up in the client
 * screens. Each test boots a fresh Session, drives it with typed console lines (keys, clicks,
 * ticks), and then reads either the printed screen widgets or the server-side state of the sunny
 * player.
 */
package cyvora.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientPanelSettings;
import cyvora.control.AscensionVisualSettings;
import cyvora.control.CooldownAbility;
import cyvora.control.CooldownSettings;
import host.Session;

class SettingsPacketsTest {
    /**
     * Opens the menu, pages forward three times to the Cooldowns tab, and ticks twice before the
     * screen is printed.
     */
    private static final String[] COOLDOWNS = {"key open_menu", "click >", "click >", "click >", "click Cooldowns", "tick 2",
            "screen"};

    @Test
    void cooldownsTabShowsTheServersValuesAndKeepsChanges() {
        Session session = new Session();
        CooldownSettings.adjust(session.console.sunny, CooldownAbility.MORPH_SMASH, 180);
        String out = session.run(COOLDOWNS);
        assertTrue(out.contains("[widget] Smash blocks  10s (inactive)"), out);

        // Two plus clicks and one minus click leave the server at 220 ticks. Reopening the tab
        // then shows 11s, so the change survives a fresh screen.
        session.run("click +", "click +", "click -", "tick", "close");
        assertEquals(220, CooldownSettings.ticks(session.console.sunny, CooldownAbility.MORPH_SMASH));
        out = session.run(COOLDOWNS);
        assertTrue(out.contains("[widget] Smash blocks  11s (inactive)"), out);
    }

    @Test
    void modItemBaseReachesTheItemsTab() {
        Session session = new Session();
        String out = session.run("/sunny xp mod_items 40", "tick", "key open_menu", "click >", "click Items", "tick", "screen");
        assertTrue(out.contains("[text] Mod item base: 40 XP"), out);
    }

    @Test
    void settingsTogglesReachTheServer() {
        Session session = new Session();
        // The lightning key is absent until the menu has been opened and one tick has run.
        assertFalse(session.console.sunny.getPersistentData().m_128441_("SunnyOpShowAscensionLightning"));
        session.run("key open_menu", "tick");
        assertTrue(session.console.sunny.getPersistentData().m_128441_("SunnyOpShowAscensionLightning"));

        // The test reads the client's current value instead of assuming a default. That lets it
        // check that each click flips the server value and that a second click flips it back.
        boolean before = ClientPanelSettings.ascensionLightning();
        session.run("click >", "click >", "click >", "click Settings", "click Lightning strikes", "tick");
        assertEquals(!before, AscensionVisualSettings.showLightning(session.console.sunny));
        session.run("click Lightning strikes", "tick");
        assertEquals(before, AscensionVisualSettings.showLightning(session.console.sunny));
    }
}

/*
 * Drives the Sunny quick wheel through a Session: the normal wheel's actions, its inactive entries
 * while the player looks at something other than Verity, the two-click emergency reset, the
 * refusal for a non-op player, the face wheel shown while morphed, and a custom layout saved to
 * the wheel file. Each test deletes that file first so the wheel starts from its defaults, and the
 * morphing tests run MORPH and end with UNMORPH.
 */
package cyvora.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Session;

class QuickWheelTest {
    /**
     * The layout file sits in the config folder under the sunny.gameDir directory, or under run
     * when that property is unset.
     */
    private static final Path WHEEL = Path.of(System.getProperty("sunny.gameDir", "run"), "config", "sunny-quick-wheel.properties");
    /**
     * Picks Sunny as the player and becomes Verity from the Morph tab, then closes the panel and
     * ticks once.
     */
    private static final String[] MORPH = {"key open_menu", "click Morph", "click Choose a player", "click Sunny",
            "click Become Verity", "close", "tick"};
    // Client morph state outlives a Session in this JVM: morphing tests end by turning back.
    private static final String[] UNMORPH = {"close", "key open_menu", "click Morph", "click Choose a player", "click Sunny",
            "click Return to player", "close", "tick"};

    @Test
    void normalWheelSendsWhatItNames() throws IOException {
        Files.deleteIfExists(WHEEL);
        Session session = new Session();
        // Bodyguards healed reports 0 because no guards were called; the door placed at 5 64 0 is
        // where Deliver Verity leaves the box, as its chat line states.
        String out = session.run("key quick_wheel", "screen", "click Follow", "tick",
                "key quick_wheel", "click Recall all", "tick",
                "key quick_wheel", "click Custom wheel", "click Heal guards", "tick",
                "key quick_wheel", "click Open full panel", "screen", "close",
                "key quick_wheel", "click Box Verity", "tick", "state",
                "setblock 5 64 0 minecraft:oak_door", "key quick_wheel", "click Deliver Verity", "tick");
        assertTrue(out.contains("[screen] QuickWheelScreen: Sunny Quick Wheel"), out);
        assertTrue(out.contains("[chat Sunny] Verity Follow: ON"), out);
        assertTrue(out.contains("[chat Sunny] Recall complete: normal Verity recalled"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguards healed: 0"), out);
        assertTrue(out.contains("[screen] VerityControlScreen: Sunny panel"), out);
        assertTrue(out.contains("[chat Sunny] Verity is safely packed."), out);
        assertTrue(out.contains(" verity_box at "), out);
        assertTrue(out.contains("[chat Sunny] The Verity box was delivered outside the nearest door at 5, 64, 0."), out);
    }

    @Test
    void wheelRulesWithoutATargetOrOpAndTheEmergencyConfirm() throws IOException {
        Files.deleteIfExists(WHEEL);
        Session session = new Session();
        // The regex keeps only the #id from the summon output, which the next run uses to look at
        // the zombie.
        String zombie = session.run("summon zombie 0 64 -3").replaceAll("(?s).*summoned #(\\d+).*", "$1");
        String out = session.run("look " + zombie, "key quick_wheel", "screen",
                "click Custom wheel", "click Box Verity", "screen");
        // With the zombie as target, Box Verity, Deliver Verity and Follow / Stay show inactive
        // and the wheel asks to look at Verity; clicking the inactive Box Verity leaves the custom
        // wheel open and packs nothing.
        assertTrue(out.contains("[widget] Box Verity (inactive)\n[widget] Deliver Verity (inactive)"), out);
        assertTrue(out.contains("[widget] Follow / Stay (inactive)"), out);
        assertTrue(out.contains("[text] Look at Verity first"), out);
        assertTrue(out.contains("[screen] CustomQuickWheelScreen: Normal quick wheel"), out);
        assertFalse(out.contains("safely packed"), out);

        // The first Emergency reset click only shows Confirm emergency; the reset runs, and the
        // screen closes, on the second click.
        out = session.run("close", "close", "key quick_wheel", "click Emergency reset", "tick", "screen");
        assertTrue(out.contains("[widget] Confirm emergency"), out);
        assertFalse(out.contains("Emergency Reset complete"), out);
        out = session.run("click Confirm emergency", "tick", "screen");
        assertTrue(out.contains("[chat Sunny] Emergency Reset complete:"), out);
        assertTrue(out.contains("[screen] none"), out);

        // Without op, the wheel key sends an action bar message about redeeming the Panel Card and
        // opens no screen.
        out = session.run("op off", "respawn", "tick", "key quick_wheel", "screen");
        assertTrue(out.contains("[actionbar Sunny] Redeem Sunny OP Panel Card first.\n[screen] none"), out);
    }

    @Test
    void morphWheelSetsTheFace() throws IOException {
        Files.deleteIfExists(WHEEL);
        Session session = new Session();
        session.run(MORPH);
        // While morphed, the wheel is the Verity Face Wheel with the current face happy_talking
        // marked by >; after hurt is picked, only the last screen dump is searched for > hurt.
        String out = session.run("key quick_wheel", "screen", "click hurt", "tick 2", "key quick_wheel", "screen");
        assertTrue(out.contains("[text] Verity Face Wheel"), out);
        assertTrue(out.contains("[widget] > happy_talking"), out);
        assertTrue(out.contains("[widget] Pack yourself"), out);
        assertTrue(out.substring(out.lastIndexOf("[screen]")).contains("[widget] > hurt"), out);
        // Pack yourself, then the opened box lets Sunny out: no packed state is left behind.
        String box = session.run("click Pack yourself", "tick", "state").replaceAll("(?s).*#(\\d+) verity_box.*", "$1");
        // The box id comes from the state line naming a verity_box, and 200 ticks pass after the
        // interaction before the persistent data is checked.
        session.run("interact " + box, "tick 200");
        assertFalse(session.console.sunny.getPersistentData().m_128431_().stream().anyMatch(key -> key.startsWith("SunnyOpMorphPack")));
        session.run(UNMORPH);
    }

    @Test
    void customWheelSavesItsLayoutAndKeyYOpensIt() throws IOException {
        Files.deleteIfExists(WHEEL);
        Session session = new Session();
        String out = session.run("key quick_wheel", "click Custom wheel", "click Customize", "click 1: Recall all", "screen",
                "click Next", "screen", "click Previous", "click Call guards", "screen", "click Save layout", "screen");
        // Splitting on [screen] makes screens[1] the action chooser, screens[2] its next page,
        // screens[3] the slot list after Call guards is chosen, and screens[4] the view after
        // saving.
        String[] screens = out.split("\\[screen]");
        assertTrue(screens[1].contains("[text] Choose an action") && screens[1].contains("[widget] Recall all"), out);
        assertTrue(screens[2].contains("[widget] Face: evil") && !screens[2].contains("[widget] Recall all"), out);
        assertTrue(screens[3].contains("[widget] 1: Call guards\n[widget] 2: Recover morph"), out);
        assertTrue(screens[4].contains("[text] Layout saved"), out);
        String saved = Files.readString(WHEEL);
        // The saved file holds slot 0 of the normal wheel and its enabled flag, and no morph
        // entries because only the normal layout was changed.
        assertTrue(saved.contains("normal.0=guards") && saved.contains("normal.enabled=true"), saved);
        assertFalse(saved.contains("morph."), saved);

        out = session.run("close", "close", "key quick_wheel", "screen", "click Call guards", "tick 2");
        // With the custom layout enabled, the wheel key opens the custom wheel directly, and its
        // Call guards brings two bodyguards.
        assertTrue(out.contains("[screen] CustomQuickWheelScreen: Normal quick wheel\n[widget] Call guards"), out);
        assertTrue(out.contains("[chat Sunny] 2 Verity bodyguards are protecting you."), out);

        session.run(MORPH);
        out = session.run("key quick_wheel", "screen");
        // Once morphed, the key still shows the face wheel, since no morph layout was saved.
        assertTrue(out.contains("[screen] QuickWheelScreen: Sunny Quick Wheel"), out);
        assertTrue(out.contains("[text] Verity Face Wheel"), out);
        session.run(UNMORPH);
    }
}

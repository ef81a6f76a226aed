/*
 * Seeds the panel's settings and client files, then checks that the Appearance tint and the
 * Settings toggles are read from them and written back, and that resetting Sunny data takes two
 * clicks.
 */
package cyvora.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Session;

class SettingsTabTest {
    private static final Path CONFIG = Path.of(System.getProperty("sunny.gameDir", "run"), "config");

    // ClientPanelSettings reads its file once, when the panel first opens: this is the class's only test.
    @Test
    void settingsAndTintAreWrittenAndReadBackAndResetNeedsTwoClicks() throws IOException {
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("sunny-op-panel-settings.properties"), "whiteAscensionParticles=false\n");
        // The leading space and lower case still read as GREEN, as the first tint line shows.
        Files.writeString(CONFIG.resolve("sunny-op-panel-client.properties"), "verityColor= green\n");
        Session session = new Session();
        String out = session.run("key open_menu", "click Appearance", "screen", "click Tint", "screen");
        // One Tint click moves GREEN to CYAN and rewrites the client file with the new value.
        assertTrue(out.contains("[text] Tint: GREEN (local)") && out.contains("[text] Tint: CYAN (local)"), out);
        assertTrue(Files.readString(CONFIG.resolve("sunny-op-panel-client.properties")).contains("verityColor=CYAN"));

        out = session.run("click >", "click >", "click >", "click Settings", "screen", "click White particles", "screen");
        assertTrue(out.contains("[widget] White particles: Off\n[widget] Lightning strikes: On"), out);
        assertTrue(out.contains("[widget] White particles: On\n[widget] Lightning strikes: On"), out);
        String saved = Files.readString(CONFIG.resolve("sunny-op-panel-settings.properties"));
        // After the toggle the file also holds fusedAura=true, a key the seeded file lacked.
        assertTrue(saved.contains("whiteAscensionParticles=true") && saved.contains("fusedAura=true"), saved);

        out = session.run("click Reset Sunny data", "tick", "screen");
        // The first reset click only relabels the button; the wipe runs on the second, reports
        // zero story lines and preset slots in this fresh world, and closes the screen.
        assertTrue(out.contains("[widget] Click again to wipe"), out);
        assertFalse(out.contains("Sunny data reset"), out);
        out = session.run("click Click again to wipe", "tick", "screen");
        assertTrue(out.contains("[chat Sunny] Sunny data reset: 0 story line(s), 0 custom preset slot(s)"), out);
        assertTrue(out.contains("[screen] none"), out);
    }
}

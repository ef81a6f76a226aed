/*
 * Checks the OP panel's language choice against its file in the game directory's config folder:
 * Spanish read at start, then Romanian and English chosen in the Languages tab, each written back
 * to the file and used by the panel and the quick wheel.
 */
package cyvora.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Session;

class LanguagesTabTest {
    /**
     * The sunny.gameDir system property sets the game directory and defaults to run.
     */
    private static final Path FILE = Path.of(System.getProperty("sunny.gameDir", "run"), "config", "sunny-op-panel-language.txt");

    // The panel reads its language file once, when it first translates: this is the class's only test.
    @Test
    void chosenLanguageIsSavedAndThePanelComesBackInIt() throws IOException {
        Files.createDirectories(FILE.getParent());
        // Written before the Session starts, so the panel's first translation reads Spanish.
        Files.writeString(FILE, "es_es");
        Session session = new Session();
        String out = session.run("key open_menu", "screen");
        assertTrue(out.contains("[widget] Comportamiento") && out.contains("[widget] Mantener amistoso"), out);

        out = session.run("click >", "click >", "click >", "click Idiomas", "click Română", "screen");
        assertTrue(out.contains("[widget] Limbi") && out.contains("[widget] > Română"), out);
        assertEquals("ro_ro", Files.readString(FILE));

        out = session.run("close", "key open_menu", "screen", "close", "key quick_wheel", "screen");
        // The newline after Comportament keeps the Spanish Comportamiento from matching.
        assertTrue(out.contains("[widget] Comportament\n") && out.contains("[widget] Rămâi friendly"), out);
        assertTrue(out.contains("[screen] QuickWheelScreen: Roata rapidă Sunny"), out);

        // The tab is reached by its Romanian name Limbi, since the panel is still in Romanian at
        // this point.
        out = session.run("close", "key open_menu", "click >", "click >", "click >", "click Limbi", "click English",
                "close", "key open_menu", "screen");
        assertTrue(out.contains("[widget] Behavior") && out.contains("[widget] Stay friendly"), out);
        assertEquals("en_us", Files.readString(FILE));
    }
}

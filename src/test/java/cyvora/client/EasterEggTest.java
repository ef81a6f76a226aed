/*
 * Drives a Session through key presses and checks whether SunnyEasterEggScreen opens: = - ] [
 * pressed in a row opens it, while a wrong key or an open screen in the middle leaves no screen.
 */
package cyvora.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;

class EasterEggTest {
    // GLFW codes: = 61, - 45, ] 93, [ 91, A 65.
    @Test
    void equalsMinusBracketsOpenTheEasterEgg() {
        String out = new Session().run("press 61", "press 45", "press 93", "press 91", "screen");
        assertTrue(out.contains("[screen] SunnyEasterEggScreen: Sunny\n[widget] Close\n[text] you found an easter egg"), out);
    }

    @Test
    void aWrongKeyOrAnOpenScreenRestartsTheSequence() {
        Session session = new Session();
        // The A (65) between - and ] breaks the run, so the ] [ that follow open nothing.
        String out = session.run("press 61", "press 45", "press 65", "press 93", "press 91", "screen");
        assertTrue(out.contains("[screen] none"), out);

        out = session.run("press 61", "press 45", "key open_menu", "press 93", "press 91", "close", "press 93", "press 91", "screen");
        assertTrue(out.contains("[screen] none"), out);

        // A doubled = at the start still opens the screen, and its Close button closes it without
        // any [host] line in the output.
        out = session.run("press 61", "press 61", "press 45", "press 93", "press 91", "screen", "click Close", "screen");
        assertTrue(out.contains("[screen] SunnyEasterEggScreen: Sunny"), out);
        assertTrue(out.endsWith("[screen] none\n"), out);
        assertFalse(out.contains("[host]"), out);
    }
}

/*
 * Checks that booting the console registers 18 key mappings under the key.sunny_op_panel. prefix
 * and that a chat command reports the version and protocol. It also checks that a panel click
 * round-trips through the channel, and that an unknown verb prints help without ending the
 * session.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

class HostConsoleTest {
    @Test
    void bootLoadsTheModsChannelCommandsAndKeys() {
        Session session = new Session();
        List<String> keys = session.console.client.f_91066_.keyMappings().stream().map(KeyMapping::name).toList();
        assertEquals(18, keys.stream().filter(name -> name.startsWith("key.sunny_op_panel.")).count(), keys.toString());

        String out = session.run("/sunny version", "key open_menu", "screen", "click Stay friendly", "tick");
        assertTrue(out.contains("[chat Sunny] Sunny's OP Panel v1.1.4 | network protocol 37"), out);
        assertTrue(out.contains("[screen] VerityControlScreen"), out);
        // The button's packet crossed the channel to the server and back into Sunny's chat.
        assertTrue(out.contains("[chat Sunny] Verity is now friendly"), out);
    }

    @Test
    void unknownVerbPrintsHelpAndTheConsoleGoesOn() {
        Session session = new Session();
        String out = session.run("dance", "/sunny version");
        assertTrue(out.contains("[host] Unknown input. Verbs:"), out);
        assertTrue(out.contains("network protocol 37"), out);
        // quit makes run return false, while the unknown verb before it did not stop the console.
        assertTrue(!session.console.run("quit"));
    }
}

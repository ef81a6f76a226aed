/*
 * Covers packing Verity into a box, delivering the box to the nearest door, and carrying Verity by
 * hand. The TAB steps open the panel and click > three times to reach Delivery. The tests read box
 * and Verity positions from the entity lines of the state command and extract entity ids from that
 * output with regular expressions.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Session;
import varmite.verity.entity.verity.VerityEntity;

class DeliveryTabTest {
    private static final String[] TAB = {"key open_menu", "click >", "click >", "click >", "click Delivery"};

    @Test
    void packDeliverToTheNearestDoorAndOpenTheBox() {
        Session session = new Session();
        VerityEntity verity = session.console.verity;
        session.run(TAB);
        // Packing puts a verity_box at 0, 64, 2 and sets both m_20145_ and m_21525_ on Verity.
        String out = session.run("click Pack Verity", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Verity is safely packed. Use Deliver to Nearest Door."), out);
        assertTrue(out.contains("verity_box at 0.0 64.0 2.0"), out);
        assertTrue(verity.m_20145_() && verity.m_21525_());
        // Takes the digits after # on the verity_box line of the state dump. (?s) lets .* span
        // line breaks, so the whole multi-line output is replaced by that id.
        String box = out.replaceAll("(?s).*#(\\d+) verity_box.*", "$1");

        out = session.run("click Pack Verity", "tick");
        assertTrue(out.contains("[chat Sunny] This Verity is already in a box."), out);

        // The door at 60, 64, 0 is about 60 blocks from the box at 0, 64, 2, past the 48-block
        // search radius, so delivery is refused.
        out = session.run("setblock 60 64 0 oak_door", "click Deliver to the nearest door", "tick");
        assertTrue(out.contains("[chat Sunny] No door was found within 48 blocks of the Verity box."), out);

        // Places a door at 10, 64, 10 and stone under 10, 64, 11. Delivery then places both box
        // and Verity at the block centre 10.5, 64.0, 11.5, one block past the door along z.
        session.run("setblock 10 64 10 oak_door", "setblock 10 63 11 stone");
        session.run(TAB);
        out = session.run("click Deliver to the nearest door", "tick", "state");
        assertTrue(out.contains("[chat Sunny] The Verity box was delivered outside the nearest door at 10, 64, 10. Right-click the box to open it."), out);
        assertTrue(out.contains("verity_box at 10.5 64.0 11.5"), out);
        assertTrue(out.contains("verity at 10.5 64.0 11.5"), out);

        // Interacting with the box and waiting 40 ticks removes the box, sets boxDropTriggered and
        // clears both flags, leaving Verity at z 11.5.
        out = session.run("interact " + box, "tick 40", "state");
        assertFalse(out.contains("verity_box"), out);
        assertTrue(verity.boxDropTriggered);
        assertFalse(verity.m_20145_() || verity.m_21525_());
        assertEquals(11.5D, verity.m_20189_(), 1.0E-6);
    }

    @Test
    void emptyHandRightClickCarriesVerityAndABlockRightClickPutsHimBack() {
        Session session = new Session();
        String id = String.valueOf(session.console.verity.m_19879_());
        // Looking at Verity and interacting with an empty hand puts one verity:verity item in slot
        // 0 and removes him from the world.
        String out = session.run("look " + id, "interact " + id, "tick", "state");
        assertTrue(out.contains("[chat Sunny] Verity is now in your inventory."), out);
        assertFalse(out.contains("verity at"), out);
        assertTrue(out.contains("[inventory 0] 1 verity:verity"), out);

        // use with a stone block at 0, 64, 3 places him back at 0.5, 64.0, 2.5 and empties the
        // inventory.
        out = session.run("setblock 0 64 3 stone", "use", "tick", "state");
        assertTrue(out.contains("verity at 0.5 64.0 2.5"), out);
        assertFalse(out.contains("[inventory"), out);

        // The placed Verity is a new entity with a new id, read from the state dump. With a
        // diamond in hand, interacting with it does not pick him up.
        id = out.replaceAll("(?s).*#(\\d+) verity at.*", "$1");
        out = session.run("give diamond", "interact " + id, "tick", "state");
        assertFalse(out.contains("in your inventory"), out);
        assertTrue(out.contains("verity at 0.5 64.0 2.5"), out);
    }
}

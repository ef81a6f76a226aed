/*
 * Each test drives the console and also sends VerityControlPackets straight onto
 * ControlNetwork.CHANNEL, using the id of the most recently summoned entity. It then reads Sunny's
 * chat and the level's VerityControlData mode. The first test walks the refusals in turn (target
 * gone, not a Verity, too far) before one is accepted. The second opens each tab as an op and
 * drops op just before clicking.
 */
package cyvora.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import cyvora.control.BodyguardSystem;
import cyvora.control.ControlMode;
import cyvora.control.VerityControlData;
import host.Session;
import net.minecraft.world.entity.Entity;

/** VerityControlPacket's own checks: the target it names, and the survival unlock behind each tab. */
class VerityControlPacketTest {
    /**
     * Relies on the level's entity list ending with the newest summon.
     */
    private static int lastId(Session session) {
        List<Entity> entities = session.console.level.entities();
        return entities.get(entities.size() - 1).m_19879_();
    }

    @Test
    void targetMustBeAPresentNormalVerityWithin8Blocks() {
        Session session = new Session();
        // The Verity is killed after the panel has captured it, so Stay friendly names a target
        // that no longer exists.
        String out = session.run("key open_menu", "hit " + session.console.verity.m_19879_() + " 100",
                "click Stay friendly", "tick");
        assertTrue(out.contains("[chat Sunny] Sunny could not find the selected Verity. Reopen the panel while looking at him,"
                + " or use Utilities > Bring everything back."), out);

        // The zombie is present but is not a Verity, which gives the second refusal.
        session.run("summon zombie 0 64 3");
        ControlNetwork.CHANNEL.sendToServer(new VerityControlPacket(lastId(session), ControlMode.FRIENDLY));
        out = session.run("tick");
        assertTrue(out.contains("[chat Sunny] Sunny target is no longer a normal Verity. Reopen the panel on the right entity."), out);

        // The summons at z 8.1 and z 8 sit on either side of the 8-block limit named by the test.
        // The value at the boundary is accepted.
        session.run("summon verity 0 64 8.1");
        ControlNetwork.CHANNEL.sendToServer(new VerityControlPacket(lastId(session), ControlMode.FRIENDLY));
        out = session.run("tick");
        assertTrue(out.contains("[chat Sunny] Sunny target is too far away. Move closer or reopen the panel near Verity."), out);
        // A refused packet leaves the mode at VANILLA.
        assertEquals(ControlMode.VANILLA, VerityControlData.get(session.console.level).mode());

        session.run("summon verity 0 64 8");
        ControlNetwork.CHANNEL.sendToServer(new VerityControlPacket(lastId(session), ControlMode.FRIENDLY));
        out = session.run("tick");
        assertTrue(out.contains("[chat Sunny] Verity is now friendly and will not attack players."), out);
    }

    @Test
    void survivalPlayerWithoutTheTabsUnlockIsRefused() {
        Session session = new Session();
        // Five levels exactly covers the panel card's cost.
        String out = session.run("xp 5", "op off", "give sunny_op_panel:panel_card", "use", "tick");
        assertTrue(out.contains("[chat Sunny] Unlocked: OP Panel."), out);

        // The panel was built while Sunny was still an op; the server checks the unlock on each click.
        out = session.run("op on", "key open_menu", "op off", "click Stay friendly", "tick");
        assertTrue(out.contains("[chat Sunny] Locked: Behavior. Redeem Sunny Behavior Card first."), out);
        assertEquals(ControlMode.VANILLA, VerityControlData.get(session.console.level).mode());

        // Each tab is opened as an op and clicked as a non-op. No bodyguard appears and the
        // variant stays happy, so every refused click changed nothing.
        out = session.run("op on", "key open_menu", "click >", "click Bodyguards", "op off", "click Call guards", "tick",
                "op on", "key open_menu", "click >", "click Tactical", "op off", "click Guard this area", "tick",
                "close", "op on", "key open_menu", "click Appearance", "op off", "click Next", "tick");
        assertTrue(out.contains("[chat Sunny] Locked: Bodyguards. Redeem Sunny Bodyguards Card first."), out);
        assertTrue(out.contains("[chat Sunny] Locked: Tactical. Redeem Sunny Tactical Card first."), out);
        assertTrue(out.contains("[chat Sunny] Locked: Appearance. Redeem Sunny Appearance Card first."), out);
        assertTrue(session.console.level.entities().stream().noneMatch(BodyguardSystem::isBodyguard));
        assertEquals("happy", session.console.verity.getVariant());
    }
}

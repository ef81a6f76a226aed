/*
 * End-to-end tests that run scripted input through a Session: panel clicks and key presses are
 * sent to the server, and the output lines tagged [chat Sunny], [text], [hud] or [host] are
 * checked. Shared scripts cover morphing into Verity, entering Monster Form, pressing every morph
 * key, ascending and restoring Sunny. The client's morph state lasts beyond a single session, so
 * tests that morph end with RESTORE. Other tests check the Squad tab, cooldowns, time-stop
 * cleanup, the fading ascension link and the server's unlock checks on incoming packets.
 */
package cyvora.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientNetworkBridge;
import cyvora.control.AscensionAbility;
import cyvora.control.AscensionPowerSystem;
import host.Session;

class MorphAndAscensionPacketsTest {
    /**
     * Morphs Sunny into Verity through the panel, ticks once so it takes effect, then closes the
     * screen.
     */
    private static final String[] MORPH = {"key open_menu", "click Morph", "click Choose a player", "click Sunny",
            "click Become Verity", "tick", "close"};
    /**
     * Two presses of the switch key 80 ticks apart put the morph into Monster Form.
     */
    private static final String[] MONSTER = {"key morph_switch", "tick 80", "key morph_switch", "tick"};
    /**
     * Presses each morph ability key once, then a single tick processes all of them.
     */
    private static final String[] MORPH_KEYS = {"key morph_smash", "key morph_darkness", "key morph_kick",
            "key morph_grab", "key morph_hunt", "key morph_pounce", "key morph_roar", "key morph_vision", "tick"};
    // Restores Sunny, as the client's morph state outlives a session in this JVM.
    private static final String[] RESTORE = {"op on", "key open_menu", "click Morph", "click Choose a player",
            "click Sunny", "click Return to player", "tick", "close"};
    /**
     * The 300 ticks let the ascension run until it is complete.
     */
    private static final String[] ASCEND = {"key open_menu", "click >", "click Start / remove", "click Sunny",
            "tick 300", "close"};

    @Test
    void squadTabAddsAssignsAndRemovesAPlayer() {
        Session session = new Session();
        session.run("summon player Alex", "key open_menu", "click Squad", "tick");
        // The screen step dumps the panel's text, so the test checks both the chat message and the
        // updated Allies line.
        String added = session.run("click Add player", "click Alex", "tick 3", "screen");
        assertTrue(added.contains("[chat Sunny] Alex joined your Squad.") && added.contains("[text] Allies: Alex"), added);
        String guard = session.run("click Assign guard 1", "click Alex", "tick 3", "screen");
        assertTrue(guard.contains("[chat Sunny] Guard 1: assigned to Alex") && guard.contains("[text] Guard 1: Alex"), guard);
        // Assigning the same guard to the same player a second time sends the guard back to Owner.
        String back = session.run("click Assign guard 1", "click Alex", "tick 3", "screen");
        assertTrue(back.contains("[chat Sunny] Guard 1: assigned back to Owner") && back.contains("[text] Guard 1: Owner"), back);
        String removed = session.run("click Remove player", "click Alex", "tick 3", "screen");
        assertTrue(removed.contains("[chat Sunny] Alex was removed from your Squad.")
                && removed.contains("[text] Allies: None"), removed);
    }

    @Test
    void squadActionNeedsTheSquadUnlock() {
        Session session = new Session();
        // The panel was built while Sunny was still an op; the server checks the unlock on the click.
        session.run("summon player Alex", "give sunny_op_panel:panel_card", "use", "key open_menu", "click Squad",
                "click Add player", "op off");
        String out = session.run("click Alex", "tick 2");
        assertTrue(out.contains("[chat Sunny] Locked: Squad. Redeem Sunny Squad Card first."), out);
        assertFalse(out.contains("joined"), out);
    }

    @Test
    void morphKeysUseTheMonsterAbilities() {
        Session session = new Session();
        // While the player is morphed but not yet in Monster Form, an ability is refused with a
        // prompt to switch first.
        String smash = session.run(MORPH) + session.run("key morph_smash", "tick");
        assertTrue(smash.contains("[chat Sunny] Switch to Monster Form first."), smash);
        String monster = session.run(MONSTER);
        assertTrue(monster.contains("[chat Sunny] You are controlling Monster Form."), monster);
        String out = session.run(MORPH_KEYS);
        // With nothing in view, the targeted abilities ask the player to look at a target.
        // Darkness reaches no players, and Roar reports one target.
        for (String said : new String[] {"Darkness spread to 0 player(s).", "Look directly at a player within 64 blocks.",
                "Grabbed Verity.", "Look directly at a mob or player within 64 blocks.", "Roar terrified 1 target(s).",
                "Predator Vision enabled."}) {
            assertTrue(out.contains("[chat Sunny] " + said), said + "\n" + out);
        }
        // A second Darkness press within its cooldown only reports the time left.
        assertTrue(session.run("key morph_darkness", "tick").contains("[chat Sunny] Ability cooldown: 10s"));
        session.run(RESTORE);
    }

    @Test
    void monsterHuntKickAndThrowReachTheGame() {
        Session session = new Session();
        session.run(MORPH);
        session.run(MONSTER);
        // (?s) lets .* span lines, so the regex captures the entity id that follows "summoned #"
        // anywhere in the output.
        String zombie = session.run("summon zombie 0 64 9").replaceAll("(?s).*summoned #(\\d+).*", "$1");
        session.run("look " + zombie, "key morph_hunt", "tick");
        String out = session.run("hit " + zombie + " 100", "tick 5", "hud");
        // Once the hunted zombie dies, Hunt Mode stops exactly once and the HUD shows it off.
        assertEquals(1, out.split("Hunt Mode stopped\\.", -1).length - 1, out);
        assertTrue(out.contains("[hud] H Hunt  OFF"), out);

        String alex = session.run("summon player Alex 0 64 12").replaceAll("(?s).*summoned #(\\d+).*", "$1");
        // Kicking a looked-at player disconnects them, and the state dump no longer lists them.
        out = session.run("look " + alex, "key morph_kick", "state");
        assertTrue(out.contains("[host] Alex was disconnected: Verity found you."), out);
        assertFalse(out.contains("player Alex"), out);

        // A zombie killed by the throw is devoured: the mod's death listener heals Sunny by 10.
        zombie = session.run("summon zombie 0 64 9").replaceAll("(?s).*summoned #(\\d+).*", "$1");
        // Sunny is hurt first so the heal can show. The zombie is hurt so the throw kills it, and
        // grabbing and pressing grab again after five ticks throws it.
        session.run("hit " + session.console.sunny.m_19879_() + " 20", "hit " + zombie + " 17", "look " + zombie,
                "key morph_grab", "tick 5", "key morph_grab", "tick 5");
        assertEquals(50.0F, session.console.sunny.m_21223_());
        session.run(RESTORE);
    }

    @Test
    void morphKeysAreSilentUnlessMorphedAndLockedWithoutAccess() {
        Session session = new Session();
        // Without a morph the keys produce no output, with op on or off.
        assertEquals("", session.run(MORPH_KEYS));
        session.run("op off", "tick");
        assertEquals("", session.run(MORPH_KEYS));
        session.run("op on");
        session.run(MORPH);
        session.run("op off", "tick");
        // Once morphed, losing op gives the lock message, which is checked before the Monster Form
        // message.
        String out = session.run("key morph_darkness", "tick");
        assertTrue(out.contains("[chat Sunny] Locked: OP Panel. Redeem Sunny OP Panel Card first."), out);
        assertFalse(out.contains("Switch to Monster Form"), out);
        session.run(RESTORE);
    }

    @Test
    void holdingJumpInMonsterFormClimbs() {
        Session session = new Session();
        session.run(MORPH);
        session.run(MONSTER);
        // Holding this key while in Monster Form sets the climb flag in Sunny's persistent data,
        // and releasing it clears the flag.
        var jump = session.console.client.f_91066_.f_92089_;
        jump.setDown(true);
        session.run("tick 2");
        assertTrue(session.console.sunny.getPersistentData().m_128471_("VerityOpMorphClimbHeld"));
        jump.setDown(false);
        session.run("tick 2");
        assertFalse(session.console.sunny.getPersistentData().m_128471_("VerityOpMorphClimbHeld"));
        session.run(RESTORE);
    }

    @Test
    void ascensionKeysCastPowersWithCooldowns() {
        Session session = new Session();
        assertTrue(session.run(ASCEND).contains("[chat Sunny] Verity Ascension complete. The fusion is stable."));
        session.run("summon zombie 0 64 6");
        String gaze = session.run("key ascension_gaze", "tick");
        assertTrue(gaze.contains("[chat Sunny] Void Gaze: Zombie"), gaze);
        // Void Gaze removes its zombie target, and a second press is refused while its 3-second
        // cooldown runs.
        assertFalse(session.run("state").contains("zombie"));
        assertTrue(session.run("key ascension_gaze", "tick").contains("[chat Sunny] Void Gaze ready in 3s"));
        // Each remaining power is pressed once, and a single tick reports them all.
        String out = session.run("key ascension_time_stop", "key ascension_reality_break", "key ascension_darkness",
                "key ascension_storm", "key ascension_ultimate", "tick");
        for (String said : new String[] {"Time has stopped for 10 seconds.", "Reality Break removed",
                "Mass Darkness marked", "Verity Storm will hunt nearby targets", "Sunny is charging Absolute Fusion."}) {
            assertTrue(out.contains("[chat Sunny] " + said), said + "\n" + out);
        }
        session.run("key ascension_teleport", "tick");
        // Teleport moves Sunny to about 128 on the third axis, within 1 block.
        assertEquals(128.0D, session.console.sunny.m_20189_(), 1.0D);
    }

    @Test
    void huntSoundStartsAgainAfterTheClientChangesLevel() {
        Session session = new Session();
        session.run(MORPH);
        session.run(MONSTER);
        session.run("key morph_hunt", "tick");
        // Entering Hunt Mode starts a single looping sound.
        assertEquals(1, session.console.client.m_91106_().playing().size());
        // A new level: the game stops every sound without ticking it.
        session.console.client.f_91073_ = new ClientLevel(session.console.level.entities());
        session.console.client.m_91106_().playing().clear();
        session.run("tick");
        assertEquals(1, session.console.client.m_91106_().playing().size());
        // Hunt Mode is switched off before Sunny is restored.
        session.run("key morph_hunt", "tick");
        session.run(RESTORE);
    }

    @Test
    void timeStopFreesMobsLeftBehindAndOverlappingStopsRestoreThem() {
        Session session = new Session();
        session.run(ASCEND);
        Mob zombie = zombie(session, "0 64 6");
        session.run("key ascension_time_stop", "tick");
        // Time stop sets both flags on the zombie, and after Sunny teleports away the zombie left
        // behind is freed.
        assertTrue(zombie.m_21525_() && zombie.m_20068_());
        session.run("key ascension_teleport", "tick");
        assertFalse(zombie.m_21525_() || zombie.m_20068_());

        session = new Session();
        session.run(ASCEND);
        // A second player, Alex, is ascended through a Verity of his own, so two time stops can
        // overlap: Sunny's starts 20 ticks before Alex's.
        String verity = session.run("summon player Alex 4 64 0", "summon verity 4 64 2")
                .replaceAll("(?s).*summoned #(\\d+) verity.*", "$1");
        session.run("look " + verity, "key open_menu", "click >", "click Start / remove", "click Alex", "tick 300",
                "close");
        zombie = zombie(session, "0 64 6");
        session.run("key ascension_time_stop", "tick 20");
        // Index 1 is Alex, who joined after Sunny.
        ServerPlayer alex = session.console.server.m_6846_().m_11314_().get(1);
        // Called on the server directly rather than through a packet, so Alex's stop starts
        // without client input.
        AscensionPowerSystem.useAbility(alex, AscensionAbility.TIME_STOP);
        // After 200 ticks both stops have ended, and the zombie's flags are restored rather than
        // left set by the stop that overlapped.
        assertTrue(session.run("tick 200").contains("[chat Alex] Time is moving again."));
        assertFalse(zombie.m_21525_() || zombie.m_20068_());
    }

    @Test
    void ascensionLinkFadesWhenVerityIsLostAndTakesThePowersBack() {
        Session session = new Session();
        session.run(ASCEND);
        ServerPlayer sunny = session.console.sunny;
        // An ascended Sunny's name is styled yellow. Discarding Verity makes the link fade within
        // 102 ticks, which takes back the name style, the effect and the ability flag.
        assertTrue(((MutableComponent) sunny.m_5446_()).style().formats().contains(ChatFormatting.YELLOW));
        session.console.verity.m_146870_();
        assertTrue(session.run("tick 102").contains("[chat Sunny] The Verity link faded because its entity was lost."));
        assertFalse(((MutableComponent) sunny.m_5446_()).style().formats().contains(ChatFormatting.YELLOW));
        assertEquals(null, sunny.m_21124_(MobEffects.f_19596_));
        assertFalse(sunny.m_150110_().f_35936_);
    }

    private static Mob zombie(Session session, String position) {
        // Summons a zombie at the given position and looks it up in the level by the id parsed
        // from the output.
        String id = session.run("summon zombie " + position).replaceAll("(?s).*summoned #(\\d+).*", "$1");
        return (Mob) session.console.level.m_6815_(Integer.parseInt(id));
    }

    @Test
    void ascensionPowerNeedsTheAscensionUnlock() {
        Session session = new Session();
        session.run(ASCEND);
        // After the card is used, op is removed, so only the server's unlock check remains.
        session.run("give sunny_op_panel:panel_card", "use", "op off");
        // The packet is sent straight through the bridge, so the server must refuse it even though
        // no panel or key was used.
        ClientNetworkBridge.sendToServer(new AscensionAbilityPacket(AscensionAbility.TIME_STOP));
        String out = session.run("tick 2");
        assertTrue(out.contains("[chat Sunny] Locked: Ascension. Redeem Sunny Ascension Card first."), out);
        assertFalse(out.contains("Time has stopped"), out);
    }
}

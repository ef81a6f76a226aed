/*
 * Exercises the Bodyguards and Tactical tabs, which are reached by clicking > and then the tab
 * label. Guards are found by scanning the level for entities that BodyguardSystem.isBodyguard
 * accepts. Every assertion about count, target and health therefore goes through the live entity
 * list. The tests first check the refusal messages when no guards exist or difficulty is peaceful.
 * They then call guards and drive settings and orders, checking chat replies, the status text that
 * screen prints, and each guard's m_5448_ value.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Session;
import net.minecraft.world.entity.Entity;
import varmite.verity.entity.demon.VerityDemonEntity;

/** The panel's Bodyguards and Tactical tabs, clicked as a player does, through VerityControlPacket. */
class BodyguardTabsTest {
    /**
     * Live bodyguards: skips entities for which m_213877_ is true, keeps those
     * BodyguardSystem.isBodyguard accepts, and casts them to VerityDemonEntity. Any bodyguard of
     * another type would make the cast throw.
     */
    private static List<VerityDemonEntity> guards(Session session) {
        return session.console.level.entities().stream()
                .filter(entity -> !entity.m_213877_() && BodyguardSystem.isBodyguard(entity))
                .map(VerityDemonEntity.class::cast).toList();
    }

    /**
     * Returns the last entity in the level list, used right after a summon command to get the new
     * mob. It needs the list to be non-empty and to keep the order in which entities were added.
     */
    private static Entity last(Session session) {
        List<Entity> entities = session.console.level.entities();
        return entities.get(entities.size() - 1);
    }

    @Test
    void callGuardsIsRefusedOnPeacefulAndOtherwiseFillsTheStatusCards() {
        Session session = new Session();
        // On peaceful, Call guards is refused and no guard appears.
        String out = session.run("difficulty peaceful", "key open_menu", "click >", "click Bodyguards", "click Call guards", "tick");
        assertTrue(out.contains("[chat Sunny] Bodyguards require Easy, Normal, or Hard difficulty."), out);
        assertEquals(0, guards(session).size());

        // On normal, two guards spawn, and each carries the VerityOpBodyguard persistent flag.
        out = session.run("difficulty normal", "key open_menu", "click >", "click Bodyguards", "click Call guards", "tick");
        assertTrue(out.contains("[chat Sunny] 2 Verity bodyguards are protecting you."), out);
        assertEquals(2, guards(session).size());
        assertTrue(guards(session).get(0).getPersistentData().m_128471_("VerityOpBodyguard"));

        // tick 3 before screen gives the status cards a few ticks to fill in. Both guards then
        // show full health, 20 of 20.
        out = session.run("key open_menu", "click >", "click Bodyguards", "tick 3", "screen");
        assertTrue(out.contains("[text] Alive: 2 of 2"), out);
        assertTrue(out.contains("[text] Guard 1: 20 of 20 health"), out);
        assertTrue(out.contains("[text] Guard 2: 20 of 20 health"), out);
    }

    @Test
    void bodyguardSettingsButtons() {
        Session session = new Session();
        // Bring here before any guards exist is refused.
        String out = session.run("key open_menu", "click >", "click Bodyguards", "click Bring here", "tick");
        assertTrue(out.contains("[chat Sunny] Summon bodyguards first."), out);

        session.run("click Call guards", "tick", "key open_menu", "click >", "click Bodyguards");
        VerityDemonEntity first = guards(session).get(0);
        // The first guard takes 5 damage so that Heal guards has something to restore. After
        // healing, its m_21223_ equals m_21233_.
        session.run("hit " + first.m_19879_() + " 5");
        // Each setting button is clicked once from its default, so each message shows the value
        // one step on: hold on, Aggressive mode, Behind formation, Long range, count 1 and super
        // on.
        out = session.run("click Follow or hold", "tick", "click Bring here", "tick", "click Change mode", "tick",
                "click Formation", "tick", "click Attack range", "tick", "click Guard count", "tick",
                "click Heal guards", "tick", "click Super mode", "tick 3", "screen");
        assertTrue(out.contains("[chat Sunny] Bodyguard Hold Position: ON"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguards recalled."), out);
        assertTrue(out.contains("[chat Sunny] Bodyguard Mode: Aggressive - Attacks nearby mobs and players."), out);
        assertTrue(out.contains("[chat Sunny] Bodyguard Formation: Behind"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguard Attack Range: Long (32 blocks)"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguard Count: 1"), out);
        assertTrue(out.contains("[chat Sunny] Bodyguards healed: 1"), out);
        assertTrue(out.contains("[chat Sunny] Super Bodyguard: ON"), out);
        // With Guard count at 1, only the first guard is left alive.
        assertEquals(List.of(first), guards(session));
        assertEquals(first.m_21233_(), first.m_21223_());
        assertTrue(out.contains("[text] Movement: Holding") && out.contains("[text] Power: Super")
                && out.contains("[text] Alive: 1 of 1"), out);

        out = session.run("click Dismiss", "tick");
        assertTrue(out.contains("[chat Sunny] Verity bodyguards dismissed."), out);
        assertEquals(0, guards(session).size());
    }

    @Test
    void guardsTakeAZombieThatHitsSunnyAsTheirTarget() {
        Session session = new Session();
        // The zombie is summoned last, so last() returns it.
        session.run("key open_menu", "click >", "click Bodyguards", "click Call guards", "tick", "summon zombie 5 64 0");
        Entity zombie = last(session);
        // A hit on Sunny attributed to the zombie makes every guard take the zombie as m_5448_
        // within two ticks.
        session.run("hit " + session.console.sunny.m_19879_() + " 2 by " + zombie.m_19879_(), "tick 2");
        for (VerityDemonEntity guard : guards(session)) assertSame(zombie, guard.m_5448_());
    }

    @Test
    void tacticalOrders() {
        Session session = new Session();
        // With no guards, the order is refused.
        String out = session.run("key open_menu", "click >", "click Tactical", "click Attack my target", "tick");
        assertTrue(out.contains("[chat Sunny] No bodyguards are available in this dimension."), out);

        // close shuts the panel before it is reopened on the Bodyguards tab. The zombie at 20, 64,
        // 70 lies sqrt(20² + 70²) ≈ 72.8 blocks from Sunny at 0, 64, 0, past the 64-block limit.
        session.run("close", "key open_menu", "click >", "click Bodyguards", "click Call guards", "tick",
                "summon zombie 20 64 70");
        out = session.run("look " + last(session).m_19879_(), "key open_menu", "click >", "click Tactical",
                "click Attack my target", "tick");
        assertTrue(out.contains("[chat Sunny] Look directly at a target within 64 blocks."), out);

        // A zombie at z 10 is within range, so focusing it sets every guard's target to it.
        session.run("summon zombie 0 64 10");
        Entity zombie = last(session);
        out = session.run("look " + zombie.m_19879_(), "click Attack my target", "tick");
        assertTrue(out.contains("[chat Sunny] Focus Target: Zombie"), out);
        for (VerityDemonEntity guard : guards(session)) assertSame(zombie, guard.m_5448_());

        // Stand down clears the targets for 5 seconds. Each other button flips its setting once:
        // priority to Strongest, protect area at Sunny's 0, 64, 0, rescue on and super effects on.
        out = session.run("click Stand down", "tick", "click Change target priority", "tick", "click Guard this area", "tick",
                "click Rescue me", "tick", "click Super attack effects", "tick 3", "screen");
        assertTrue(out.contains("[chat Sunny] Bodyguards standing down for 5 seconds."), out);
        for (VerityDemonEntity guard : guards(session)) assertNull(guard.m_5448_());
        assertTrue(out.contains("[chat Sunny] Target Priority: Strongest"), out);
        assertTrue(out.contains("[chat Sunny] Protect Area: ON - guarding your current position."), out);
        assertTrue(out.contains("[chat Sunny] Rescue Owner: ON"), out);
        assertTrue(out.contains("[chat Sunny] Super Attack Effects: ON"), out);
        assertTrue(out.contains("[text] Position: 0, 64, 0") && out.contains("[text] Super effects: On"), out);
    }

    @Test
    void afterStandingDownGuardsChooseByPriorityAndRescueTakesSunnysAttacker() {
        Session session = new Session();
        // Spawns a demon at z 20 and a zombie at 3, 64, 3.
        session.run("key open_menu", "click >", "click Bodyguards", "click Call guards", "tick", "close",
                "summon demon 0 64 20", "summon zombie 3 64 3");
        Entity zombie = last(session);
        // focus is the zombie's id minus one, which is the demon summoned just before it when ids
        // run consecutively.
        String focus = String.valueOf(zombie.m_19879_() - 1);
        // After focusing the demon and standing down, 110 ticks pass, which is more than 5 seconds
        // at 20 ticks per second (100 ticks). The guards then choose by priority and land on the
        // zombie, not the focused demon.
        session.run("look " + focus, "key open_menu", "click >", "click Tactical", "click Attack my target", "tick",
                "click Stand down", "tick 110");
        for (VerityDemonEntity guard : guards(session)) assertSame(zombie, guard.m_5448_());

        // The test refocuses the demon and turns rescue on. A 14-point hit on Sunny from the
        // zombie then makes every guard switch back to the zombie.
        session.run("look " + focus, "click Attack my target", "click Rescue me", "tick",
                "hit " + session.console.sunny.m_19879_() + " 14 by " + zombie.m_19879_(), "tick 3");
        for (VerityDemonEntity guard : guards(session)) assertSame(zombie, guard.m_5448_());
    }
}

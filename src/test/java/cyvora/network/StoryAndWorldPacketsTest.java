/*
 * Tests the Director story editor and the World tools (patrol, safe zones, timeline, companion
 * profile and backup, permissions) from click to server. Most tests replay a shared click prefix
 * and then check Sunny's chat lines and saved persistent data. The last test skips the screen
 * entirely and pushes SunnyWorldPackets through ClientNetworkBridge, so only the server's own op
 * check decides the outcome.
 */
package cyvora.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientNetworkBridge;
import cyvora.control.SunnyWorldAction;
import cyvora.control.SunnyWorldTools;
import host.Session;

class StoryAndWorldPacketsTest {
    /**
     * Fills in the day and the message but saves nothing. A line is only stored when a test clicks
     * Add line.
     */
    private static final String[] STORY = {"key open_menu", "click >", "click >", "click Director", "click Story lines",
            "click Day", "type 1", "click Message", "type Hello from day one"};
    /**
     * Pages forward four times to reach the world tool tabs.
     */
    private static final String[] WORLD = {"key open_menu", "click >", "click >", "click >", "click >"};

    private static int patrolPoints(Session session) {
        return session.console.sunny.getPersistentData().m_128469_("SunnyPatrol").m_128437_("Points", 10).size();
    }

    // Sunny is hit for 5 by the last entity summoned (ids run on across the sessions of this JVM).
    private static String zombieHitsSunny(Session session) {
        // The attacker is taken to be the last entity in the level's list, so callers summon right
        // before hitting.
        var entities = session.console.level.entities();
        return session.run("hit " + session.console.sunny.m_19879_() + " 5 by "
                + entities.get(entities.size() - 1).m_19879_());
    }

    @Test
    void storyEditorSavesListsTestsAndClearsLines() {
        Session session = new Session();
        session.run(STORY);
        String out = session.run("click Add line", "tick", "click List saved", "tick", "click Test now", "tick");
        assertTrue(out.contains("[chat Sunny] Story line #1 saved for day 1."), out);
        assertTrue(out.contains("[chat Sunny] #1 day 1 @ ") && out.contains(": Hello from day one"), out);
        assertTrue(out.contains("[verity says] Hello from day one") && out.contains("[chat Sunny] Story line tested."), out);

        // Clear this day removes the single day-1 line. Two more adds are then wiped together by
        // Clear all, reported as 2, and the list comes back empty.
        out = session.run("click Clear this day", "tick", "click Add line", "click Add line", "click Clear all", "tick",
                "click List saved", "tick");
        assertTrue(out.contains("[chat Sunny] Removed 1 story line(s) from day 1."), out);
        assertTrue(out.contains("[chat Sunny] Removed 2 story line(s)."), out);
        assertTrue(out.contains("[chat Sunny] No Sunny story lines are saved."), out);

        // Typing nothing empties the message, and Add line then refuses the line.
        out = session.run("click Message", "type ", "click Add line", "tick");
        assertTrue(out.contains("[chat Sunny] Story line was empty."), out);
    }

    @Test
    void savedLineIsSpokenOnItsDay() {
        Session session = new Session();
        session.run(STORY);
        session.run("click Add line", "tick", "close");
        // Advancing 23000 ticks brings the saved day-1 line due, and Verity speaks it.
        String out = session.run("tick 23000");
        assertTrue(out.contains("[verity says] Hello from day one"), out);
    }

    @Test
    void storyLinesNeedTheDirectorUnlock() {
        Session session = new Session();
        session.run(STORY);
        // The op redeems the panel card and then loses op. The Director unlock was never redeemed,
        // so the already open editor is refused by the server.
        session.run("give sunny_op_panel:panel_card", "use", "op off");
        String out = session.run("click Add line", "tick");
        assertTrue(out.contains("[chat Sunny] Locked: Director. Redeem Sunny Director Card first."), out);
        assertFalse(out.contains("saved"), out);
    }

    @Test
    void patrolRouteAndSafeZone() {
        Session session = new Session();
        session.run(WORLD);
        String out = session.run("click Patrol", "click Add point here", "click Add point here", "click Start or stop patrol", "tick");
        assertTrue(out.contains("[chat Sunny] Patrol point 2 saved.") && out.contains("[chat Sunny] Bodyguard patrol: ON"), out);
        assertEquals(2, patrolPoints(session));

        // A zombie hit for 5 takes Sunny from 20 to 15.0 health while no zone exists. Once the
        // safe zone is created, the same kind of hit is cancelled.
        session.run("summon zombie 1 64 1");
        assertTrue(zombieHitsSunny(session).contains(" health 15.0"));
        out = session.run("click Zones", "click Mark first corner", "click Create safe zone", "tick", "close");
        assertTrue(out.contains("[chat Sunny] Safe zone created."), out);
        assertTrue(zombieHitsSunny(session).contains(" was cancelled"));
    }

    @Test
    void timelineBeatsPlayInTurn() {
        Session session = new Session();
        session.run(WORLD);
        // After 40 ticks the countdown has been announced but the storm has not. A further 200
        // ticks starts the storm, so the beats run one after another.
        String out = session.run("click Timeline", "click Add countdown", "click Add storm", "close", "tick 40");
        assertTrue(out.contains("[chat Sunny] COUNTDOWN THREE added to timeline.")
                && out.contains("[chat Sunny] MIDNIGHT STORM added to timeline."), out);
        assertTrue(out.contains("[chat Sunny] Something is coming in 3 days."), out);
        assertFalse(out.contains("midnight storm started"), out);
        assertTrue(session.run("tick 200").contains("[chat Sunny] Event Director: midnight storm started."));
    }

    @Test
    void companionProfileAndBackupSaveAndRestore() {
        Session session = new Session();
        session.run(WORLD);
        session.run("click >", "click Companions");
        // With nothing saved yet, both load buttons report absence instead of failing.
        String out = session.run("click Load companion profile", "click Restore player backup", "tick");
        assertTrue(out.contains("[chat Sunny] No companion profile is saved.")
                && out.contains("[chat Sunny] No Sunny backup is saved."), out);
        out = session.run("click Save companion profile", "click Load companion profile", "tick");
        assertTrue(out.contains("[chat Sunny] Companion profile loaded."), out);

        // The backup is taken while the route holds one point. Clearing the route and then
        // restoring brings that point back, which shows the backup covers the patrol route.
        session.run("click <", "click Patrol", "click Add point here", "click >", "click Companions",
                "click Save player backup", "click <", "click Patrol", "click Clear patrol route", "tick");
        assertEquals(0, patrolPoints(session));
        out = session.run("click >", "click Companions", "click Restore player backup", "tick");
        assertTrue(out.contains("[chat Sunny] Sunny backup restored."), out);
        assertEquals(1, patrolPoints(session));
    }

    @Test
    void itemsAccessOpensTheItemsTabToNonOpsAndIsLogged() {
        Session session = new Session();
        session.run(WORLD);
        String out = session.run("click >", "click Permissions", "click Items access", "click Event log",
                "click Show recent event log", "tick", "close");
        assertTrue(out.contains("[chat Sunny] Non-OP items access: ON"), out);
        assertTrue(out.contains("[chat Sunny] Sunny event log:") && out.contains("[chat Sunny] [Sunny] access toggle items"), out);

        // After op is dropped, the Items tab is active through world access while Tactical stays
        // inactive.
        out = session.run("op off", "tick", "key open_menu", "click >", "screen");
        assertTrue(out.contains("[widget] Items\n") && out.contains("[widget] Tactical (inactive)"), out);
    }

    @Test
    void worldButtonsDoNothingForNonOps() {
        Session session = new Session();
        session.run("summon zombie 1 64 1", "op off");
        // Each action here changes state for an op. From a non-op, the test expects no output
        // after two ticks, no patrol points, items access still off, and an uncancelled hit.
        ClientNetworkBridge.sendToServer(new SunnyWorldPacket(SunnyWorldAction.PATROL_ADD_POINT));
        ClientNetworkBridge.sendToServer(new SunnyWorldPacket(SunnyWorldAction.ACCESS_TOGGLE_ITEMS));
        ClientNetworkBridge.sendToServer(new SunnyWorldPacket(SunnyWorldAction.ZONE_MARK_CORNER));
        ClientNetworkBridge.sendToServer(new SunnyWorldPacket(SunnyWorldAction.ZONE_CREATE_SAFE));
        assertEquals("", session.run("tick 2"));
        assertEquals(0, patrolPoints(session));
        assertFalse(SunnyWorldTools.isAllowed(session.console.sunny, "items"));
        assertTrue(zombieHitsSunny(session).contains(" health 15.0"));
    }
}

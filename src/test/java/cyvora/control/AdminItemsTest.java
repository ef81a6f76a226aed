/*
 * Exercises the Items tab: giving and dropping items, the refusal of an unknown id, the
 * newest-first request list kept by ClientItemHistory, and the levels a survival player pays, plus
 * AdminItemXpCosts.cost called directly.
 */
package cyvora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cyvora.client.ClientItemHistory;
import host.Session;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

class AdminItemsTest {
    /**
     * Opens the Items tab from the panel's second page, searches for diamond, picks it and ends on
     * Count, so each test's next type command sets the amount.
     */
    private static final String[] DIAMONDS = {"key open_menu", "click >", "click Items", "tick", "type diamond", "tick 15",
            "click Diamond", "click Count"};

    @Test
    void giveToPlayerPutsTheItemsInTheInventory() {
        Session session = new Session();
        session.run(DIAMONDS);
        String out = session.run("type 5", "click Give to player", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Give to player: 5x minecraft:diamond\n"), out);
        assertTrue(out.contains("[inventory 0] 5 minecraft:diamond"), out);
        // entries().get(0) is the newest request, here the successful give.
        assertEquals(new ClientItemHistory.Entry("minecraft:diamond", 5, true, "Give to player"),
                ClientItemHistory.entries().get(0));
    }

    @Test
    void dropsLandAtVerityOrAtThePlayer() {
        Session session = new Session();
        session.run(DIAMONDS);
        String out = session.run("type 5", "click Drop at Verity", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Drop at Verity: 5x minecraft:diamond"), out);
        // The drop at Verity lands at x 0, z 2 and the drop at the player at the origin, both at y
        // 64.5, and nothing is added to the inventory.
        assertTrue(out.contains(" item at 0.0 64.5 2.0"), out);
        out = session.run("click Drop at player", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Drop at player: 5x minecraft:diamond"), out);
        assertTrue(out.contains(" item at 0.0 64.5 0.0") && !out.contains("[inventory"), out);
    }

    @Test
    void unknownItemIsRefused() {
        Session session = new Session();
        String out = session.run("key open_menu", "click >", "click Items", "tick", "type blorpfizz", "tick 15",
                "click Give to player", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Could not find item: blorpfizz"), out);
        assertFalse(out.contains("[inventory"), out);
        assertFalse(ClientItemHistory.entries().get(0).success());
    }

    @Test
    void itemsTabListsTheLatestRequestsNewestFirst() {
        Session session = new Session();
        session.run(DIAMONDS);
        String out = session.run("type 5", "click Give to player", "tick", "click Clear", "type blorpfizz", "tick 15",
                "click Give to player", "tick", "screen");
        // The failed search is listed above the earlier diamond give, newest first, with its text
        // cut to Could not find item: blor.
        assertTrue(out.contains("XP\n[text] Could not find item: blor\n"
                + "[text] 5x minecraft:diamond\n"), out);
    }

    @Test
    void survivalPlayerPaysLevelsForItems() {
        Session session = new Session();
        // With every tab unlocked and op off, the Items tab charges levels.
        session.run("/sunny unlocks unlock_all", "op off", "xp 1", "tick");
        session.run(DIAMONDS);
        String out = session.run("type 100", "tick", "screen", "click Give to player", "tick", "state");
        // 100 diamonds start two stacks of 64 at 1 level each, so the cost is 2 levels; with only
        // 1 level the give is refused.
        assertTrue(out.contains("[text] Survival cost 2 XP"), out);
        assertTrue(out.contains("[chat Sunny] Not enough XP for minecraft:diamond. Cost: 2 levels. You have 1."), out);
        assertFalse(out.contains("[inventory"), out);

        out = session.run("xp 5", "click Give to player", "tick", "state");
        assertTrue(out.contains("[chat Sunny] Give to player: 100x minecraft:diamond  Cost: 2 XP"), out);
        // The xp command sets the level, since 5 minus the cost of 2 leaves 3; the 100 diamonds
        // fill slot 0 with 64 and slot 1 with 36.
        assertTrue(out.contains("[sunny] xp 3 levels") && out.contains("[inventory 1] 36 minecraft:diamond"), out);

        out = session.run("click Clear", "type panel card", "tick 15", "click Panel Card", "click Count", "type 1",
                "xp 14", "click Give to player", "tick", "xp 20", "click Give to player", "tick", "state");
        // The panel card is outside the minecraft namespace, so one card costs one stack at the
        // default 15 levels: it is refused at 14, and 20 levels leave 5.
        assertTrue(out.contains("Cost: 15 levels. You have 14."), out);
        assertTrue(out.contains("[sunny] xp 5 levels") && out.contains("1 sunny_op_panel:panel_card"), out);
    }

    @Test
    void costIsZeroForNothingAndNeverFallsAsTheCountGrows() {
        new Session();
        ResourceLocation diamond = new ResourceLocation("diamond");
        ResourceLocation card = new ResourceLocation("sunny_op_panel", "panel_card");
        Item cardItem = ForgeRegistries.ITEMS.getValue(card);
        // A count of 0 starts no stack, so it costs 0 in either namespace; one card costs exactly
        // the modItemCost passed in.
        assertEquals(0, AdminItemXpCosts.cost(Items.f_42415_, diamond, 0, 15));
        assertEquals(0, AdminItemXpCosts.cost(cardItem, card, 0, 15));
        assertEquals(15, AdminItemXpCosts.cost(cardItem, card, 1, 15));
        assertEquals(40, AdminItemXpCosts.cost(cardItem, card, 1, 40));
        int previous = 0;
        // Every count up to 36 full stacks (2304) costs at least 1 and never less than the count
        // before; at 2304 the diamond cost is 36.
        for (int count = 1; count <= 36 * 64; count++) {
            int cost = AdminItemXpCosts.cost(Items.f_42415_, diamond, count, 15);
            assertTrue(cost >= previous && cost >= 1, "count " + count);
            previous = cost;
        }
    }
}

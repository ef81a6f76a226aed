/*
 * Registers the sunny command tree for server operators and keeps clients' mod item XP cost in
 * step with the server. Most branches hand off to VerityUtilityService, AdminItemXpConfig,
 * SurvivalUnlocks or StoryLineService, passing the command source's player or server, and report
 * back in chat. The int each branch returns becomes the command's result, so query branches return
 * the number they report. On login, each server player is sent the current XP config.
 */
package cyvora.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.VerityUnlimitedItems;
import cyvora.control.AdminItemXpConfig;
import cyvora.control.StoryLineService;
import cyvora.control.VerityUtilityAction;
import cyvora.control.VerityUtilityService;
import cyvora.network.ControlNetwork;
import cyvora.survival.SurvivalUnlock;
import cyvora.survival.SurvivalUnlocks;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class SunnyCommand {

    private SunnyCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The requires predicate on the root node is checked before any child, so m_6761_(2) gates
        // every branch. The story branches return whatever int StoryLineService gives back as the
        // command result. Their day arguments accept 1 to 1000000, and each message is a greedy
        // string that takes the rest of the input, spaces included, so it must be the last
        // argument.
        event.getDispatcher().register(Commands.m_82127_("sunny")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("version").executes(context -> {
                    // Reports both the mod version and the network protocol version in one line.
                    // Read-only replies like this pass false as the second argument of m_288197_,
                    // while branches that change state pass true.
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "Sunny's OP Panel v" + VerityUnlimitedItems.MOD_VERSION
                                    + " | network protocol " + ControlNetwork.PROTOCOL_VERSION)
                                    .m_130940_(ChatFormatting.GOLD), false);
                    return 1;
                }))
                .then(Commands.m_82127_("debug").executes(context -> {
                    // The debug report and the full data reset both go through
                    // VerityUtilityService.execute with a zero argument; reload uses its own entry
                    // point with only the player.
                    VerityUtilityService.execute(context.getSource()
                            .m_81375_(), VerityUtilityAction.DEBUG_REPORT,
                            0);
                    return 1;
                }))
                .then(Commands.m_82127_("reload").executes(context -> {
                    VerityUtilityService.reloadRuntime(context.getSource()
                            .m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("reset_data").executes(context -> {
                    VerityUtilityService.execute(context.getSource()
                            .m_81375_(),
                            VerityUtilityAction.RESET_ALL_SUNNY_DATA, 0);
                    return 1;
                }))
                .then(Commands.m_82127_("xp").then(Commands
                        .m_82127_("mod_items").executes(context -> {
                            // Without a number, the current cost is reported and returned as the
                            // command result, e.g. a cost of 30 levels returns 30.
                            int cost = AdminItemXpConfig.get(
                                    context.getSource().m_81377_())
                                    .modItemCost();
                            context.getSource().m_288197_(() -> Component
                                    .m_237113_("Mod item XP cost is "
                                            + cost + " levels.")
                                    .m_130940_(ChatFormatting.YELLOW), false);
                            return cost;
                        }).then(Commands.m_82129_("number",
                                IntegerArgumentType.integer(0, 300))
                                .executes(context -> {
                                    // The argument type rejects values outside 0 to 300 before
                                    // this handler runs.
                                    int cost = IntegerArgumentType.getInteger(
                                            context, "number");
                                    AdminItemXpConfig config =
                                            AdminItemXpConfig.get(context
                                                    .getSource().m_81377_());
                                    // The cost is stored before syncAll, so each connected client
                                    // receives the new value; players who join later get it from
                                    // syncOnLogin.
                                    config.setModItemCost(cost);
                                    AdminItemXpConfig.syncAll(context
                                            .getSource().m_81377_());
                                    context.getSource().m_288197_(() ->
                                            Component.m_237113_(
                                                    "Mod item XP cost set to "
                                                            + cost + " levels.")
                                                    .m_130940_(
                                                            ChatFormatting.GREEN),
                                            true);
                                    return cost;
                                }))))
                .then(Commands.m_82127_("unlocks")
                        .then(Commands.m_82127_("status")
                                .executes(context -> {
                                    ServerPlayer player = context.getSource()
                                            .m_81375_();
                                    int unlocked = 0;
                                    StringBuilder missing = new StringBuilder();
                                    // Counts saved unlocks and joins the missing ones' display
                                    // names with commas. For example, with three unlocks where
                                    // only the second is missing, the count is 2 and the list
                                    // holds that one name.
                                    for (SurvivalUnlock unlock : SurvivalUnlock
                                            .values()) {
                                        if (SurvivalUnlocks.hasSaved(player,
                                                unlock)) {
                                            ++unlocked;
                                        } else {
                                            if (!missing.isEmpty()) {
                                                missing.append(", ");
                                            }
                                            missing.append(
                                                    unlock.displayName());
                                        }
                                    }
                                    int total = SurvivalUnlock.values().length;
                                    // An empty list is shown as none.
                                    String missingText = missing.isEmpty()
                                            ? "none" : missing.toString();
                                    // Copied into an effectively final local because the reply
                                    // lambda cannot capture the counter the loop increments.
                                    int unlockedCount = unlocked;
                                    context.getSource().m_288197_(() ->
                                            Component.m_237113_(
                                                    "Sunny unlocks: "
                                                            + unlockedCount + "/"
                                                            + total
                                                            + " saved. Missing: "
                                                            + missingText)
                                                    .m_130940_(
                                                            ChatFormatting.YELLOW), false);
                                    // Returns the saved count, so the result is 0 when nothing is
                                    // unlocked.
                                    return unlocked;
                                }))
                        .then(Commands.m_82127_("unlock_all")
                                .executes(context -> {
                                    ServerPlayer player = context.getSource()
                                            .m_81375_();
                                    // Unlocks apply to the player running the command, not a
                                    // chosen target, and the result is the number of
                                    // SurvivalUnlock values.
                                    SurvivalUnlocks.unlockAll(player);
                                    context.getSource().m_288197_(() ->
                                            Component.m_237113_(
                                                    "All Sunny survival tabs unlocked for "
                                                            + player
                                                            .m_36316_().getName()
                                                            + ".")
                                                    .m_130940_(
                                                            ChatFormatting.GREEN),
                                            true);
                                    return SurvivalUnlock.values().length;
                                }))
                        .then(Commands.m_82127_("reset").executes(context -> {
                            ServerPlayer player = context.getSource()
                                    .m_81375_();
                            // Resets the running player's unlocks and announces it in red; the
                            // result is always 1.
                            SurvivalUnlocks.reset(player);
                            context.getSource().m_288197_(() ->
                                    Component.m_237113_(
                                            "Sunny survival unlocks reset for "
                                                    + player
                                                    .m_36316_().getName()
                                                    + ".")
                                            .m_130940_(ChatFormatting.RED),
                                    true);
                            return 1;
                        })))
                .then(Commands.m_82127_("story")
                        .then(Commands.m_82127_("list")
                                .executes(context -> StoryLineService.list(
                                        context.getSource().m_81375_())))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("day",
                                        IntegerArgumentType.integer(1, 1000000))
                                        .then(Commands.m_82129_("message",
                                                StringArgumentType.greedyString())
                                                .executes(context ->
                                                        StoryLineService.add(
                                                                context.getSource().m_81375_(),
                                                                IntegerArgumentType.getInteger(context, "day"),
                                                                StringArgumentType.getString(context, "message"))))))
                        .then(Commands.m_82127_("test")
                                .then(Commands.m_82129_("message",
                                        StringArgumentType.greedyString())
                                        .executes(context -> StoryLineService.test(
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "message")))))
                        .then(Commands.m_82127_("clear_day")
                                .then(Commands.m_82129_("day",
                                        IntegerArgumentType.integer(1, 1000000))
                                        .executes(context -> StoryLineService.clearDay(
                                                context.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(context, "day")))))
                        .then(Commands.m_82127_("clear_all")
                                .executes(context -> StoryLineService.clearAll(
                                        context.getSource().m_81375_())))));
    }

    @SubscribeEvent
    public static void syncOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are synced, so the event's entity is type-checked before
        // AdminItemXpConfig.sync.
        if (event.getEntity() instanceof ServerPlayer player) {
            AdminItemXpConfig.sync(player);
        }
    }
}

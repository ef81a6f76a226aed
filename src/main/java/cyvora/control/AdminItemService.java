/*
 * Reads free-text chat and AI replies for an item id and a quantity, then either drops item stacks
 * as world entities at a source entity or puts them into a player's inventory. The chat and AI
 * path runs isDirectItemRequest, requestedItemId and requestedCount, clamps the count to one stack
 * and calls dropStacks. The admin-panel path in spawnForAdmin resolves the id, may deduct XP
 * first, sends the request to dropStacks or giveStacks, and refunds XP for any shortfall. Each
 * outcome is sent to the player as a history packet, and failures also appear as red chat.
 */
package cyvora.control;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import cyvora.network.AdminItemHistoryPacket;
import cyvora.network.ControlNetwork;

public final class AdminItemService {
    /**
     * Matches a namespace:path token anywhere in the text, for example "give me minecraft:diamond"
     * yields "minecraft:diamond"; the id is not checked against the registry here.
     */
    private static final Pattern ITEM_ID_PATTERN = Pattern.compile("\\b([a-z0-9_.-]+:[a-z0-9_/.-]+)\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a quantity written as a JSON key ("count": 12) or as key=value (amount=12), up to
     * four digits.
     */
    private static final Pattern TOOL_COUNT_PATTERN = Pattern.compile(
            "(?i)(?:\"(?:count|amount|quantity)\"\\s*:\\s*|\\b(?:count|amount|quantity)\\s*=\\s*)(\\d{1,4})"
    );
    /**
     * A standalone run of one to four digits; a run of five or more digits has no word boundary
     * inside it, so it does not match at all.
     */
    private static final Pattern MESSAGE_COUNT_PATTERN = Pattern.compile("\\b(\\d{1,4})\\b");
    private static final int AI_MAX_COUNT = 64;
    /**
     * 36 stacks of 64, i.e. 2304 items.
     */
    private static final int PANEL_MAX_COUNT = 36 * 64;

    private AdminItemService() {
    }

    public static boolean isDirectItemRequest(String message) {
        if (message == null) {
            return false;
        }
        String normalized = message.toLowerCase(Locale.ROOT).trim();
        if (normalized.matches("(?s).*\\b(?:not|never|dont|don't|without|how|where|why)\\b.*")) {
            return false;
        }

        boolean polite = normalized.matches(
                "(?s)^(?:(?:hey|verity)[,!]?\\s+|please\\s+)*(?:(?:(?:can|could|would|will) you (?:please )?)?(?:give me|drop(?: me)?|spawn(?: me)?)|(?:can|could) i have|i want)\\b.*"
        );
        return polite && requestedItemId(null, message) != null;
    }

    /**
     * Works only when ControlRuntime.noLimits() is on. It passes a null AI response, so the item
     * and count come from the player's own words.
     */
    public static boolean deliverExplicitRequest(ServerPlayer player, Entity source, String message) {
        if (!ControlRuntime.noLimits() || player == null || !isDirectItemRequest(message)) {
            return false;
        }

        // When the m_18695_ check passes, the drop runs directly; otherwise it is handed to the
        // f_8924_ executor and this thread blocks on join until it finishes.
        if (player.f_8924_.m_18695_()) {
            return dropForAi(player, source, null, message);
        }

        return CompletableFuture.supplyAsync(
                () -> dropForAi(player, source, null, message),
                player.f_8924_
        ).join();
    }

    /**
     * Repeats the same executor hand-off as deliverExplicitRequest, so callers on any thread get a
     * synchronous boolean.
     */
    public static boolean dropForAi(ServerPlayer fallbackPlayer, Entity source, String aiResponse, String userMessage) {
        if (!fallbackPlayer.f_8924_.m_18695_()) {
            return CompletableFuture.supplyAsync(
                    () -> dropForAi(fallbackPlayer, source, aiResponse, userMessage),
                    fallbackPlayer.f_8924_
            ).join();
        }

        String itemId = requestedItemId(aiResponse, userMessage);
        if (itemId == null) {
            return false;
        }

        // Clamped to 1..64: "give me 200 arrows" drops 64, and a parsed count that falls back to 1
        // stays 1.
        int count = Math.max(1, Math.min(AI_MAX_COUNT, requestedCount(aiResponse, userMessage)));
        Result result = dropStacks(fallbackPlayer, source, itemId, count);
        if (result.success()) {
            remember(fallbackPlayer, result.itemId(), result.count(), true, "AI drop");
        }
        return result.success();
    }

    /**
     * XP is charged before anything spawns, so an unaffordable request stops with no side effects.
     * A missing target player falls back to the operator, and the count is clamped to 1..2304.
     */
    public static void spawnForAdmin(
            ServerPlayer operator,
            int sourceVerityId,
            String selectedItemId,
            int count,
            UUID targetPlayerId,
            AdminItemDestination destination
    ) {
        if (selectedItemId == null || selectedItemId.isBlank()) {
            fail(operator, "Type an item id or item name first.");
            return;
        }

        ServerPlayer target = operator.f_8924_.m_6846_().m_11259_(targetPlayerId);
        if (target == null) {
            target = operator;
        }

        // A typed namespace:path wins; only without one is the text searched as an item name.
        String itemId = firstItemId(selectedItemId);
        if (itemId == null) {
            itemId = itemIdFromRegistryName(selectedItemId);
        }
        if (itemId == null) {
            fail(operator, "Could not find item: " + selectedItemId);
            return;
        }

        int safeCount = Math.max(1, Math.min(PANEL_MAX_COUNT, count));
        Item selectedItem = itemFromId(itemId);
        if (selectedItem == null) {
            fail(operator, "Could not spawn item: " + itemId);
            return;
        }
        // The canonical registry key is used from here on, so a mixed-case id typed by the
        // operator is reported in its registered form.
        ResourceLocation selectedId = ForgeRegistries.ITEMS.getKey(selectedItem);
        if (selectedId == null) {
            fail(operator, "Could not spawn item: " + itemId);
            return;
        }
        // -1 means the request was refused and chargeSurvivalXp already told the operator; 0 means
        // free; a positive value is the number of levels already taken.
        int charged = chargeSurvivalXp(operator, selectedItem, selectedId, safeCount);
        if (charged < 0) {
            return;
        }

        Result result;
        // DROP_AT_VERITY drops at the chosen entity, or at the target player if it is gone.
        // DROP_AT_PLAYER uses the target as both level and source. GIVE_TO_PLAYER fills the
        // inventory and drops the overflow.
        switch (destination) {
            case DROP_AT_VERITY -> {
                Entity source = entityAt(operator, sourceVerityId, target);
                result = dropStacks(operator, source, selectedId.toString(), safeCount);
            }
            case DROP_AT_PLAYER -> result = dropStacks(target, target, selectedId.toString(), safeCount);
            case GIVE_TO_PLAYER -> result = giveStacks(target, selectedId.toString(), safeCount);
            default -> throw new IncompatibleClassChangeError();
        }

        // Refund the XP for items that could not be delivered.
        if (charged > 0 && result.count() < safeCount) {
            // The cost is recomputed for what was actually delivered and only the difference is
            // returned. For example, charged 20 with a delivered cost of 8 gives back 12 and
            // leaves charged at 8. A failed Result has count 0, so it is priced at zero items.
            int actualCost = AdminItemXpCosts.cost(
                    selectedItem,
                    selectedId,
                    result.count(),
                    AdminItemXpConfig.get(operator.f_8924_).modItemCost()
            );
            operator.m_6749_(Math.max(0, charged - actualCost));
            charged = Math.min(charged, actualCost);
        }

        // Comes after the refund so a failed delivery still returns the XP.
        if (!result.success()) {
            fail(operator, "Could not spawn item: " + itemId);
            return;
        }

        String status = destination.displayName();
        remember(operator, result.itemId(), result.count(), true, status);
        // The target gets its own history entry only when it differs from the operator by
        // m_20148_.
        if (!operator.m_20148_().equals(target.m_20148_())) {
            remember(target, result.itemId(), result.count(), true, "Received from admin");
        }
        // For example "<destination>: 64x minecraft:diamond  Cost: 8 XP"; the cost suffix appears
        // only when levels were kept.
        operator.m_213846_(Component.m_237113_(
                status + ": " + result.count() + "x " + result.itemId()
                        + (charged > 0 ? "  Cost: " + charged + " XP" : "")
        ).m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Operators passing m_7500_ or m_20310_(2) pay nothing. Others pay the AdminItemXpCosts price
     * with the config's modItemCost setting. The price is checked against f_36078_ and deducted
     * through m_6749_ with a negative amount.
     */
    private static int chargeSurvivalXp(
            ServerPlayer operator,
            Item item,
            ResourceLocation itemId,
            int count
    ) {
        if (operator.m_7500_() || operator.m_20310_(2)) {
            return 0;
        }
        int cost = AdminItemXpCosts.cost(
                item,
                itemId,
                count,
                AdminItemXpConfig.get(operator.f_8924_).modItemCost()
        );
        if (cost <= 0) {
            return 0;
        }
        if (operator.f_36078_ < cost) {
            fail(operator, "Not enough XP for " + itemId + ". Cost: " + cost
                    + " levels. You have " + operator.f_36078_ + ".");
            return -1;
        }
        operator.m_6749_(-cost);
        return cost;
    }

    /**
     * The user's text always outranks the AI reply. The order is explicit id in the message, name
     * search in the message, explicit id in the reply, then name search in the reply. Null text on
     * either side simply yields no match.
     */
    public static String requestedItemId(String aiResponse, String userMessage) {
        String fromUser = firstItemId(userMessage);
        if (fromUser != null) {
            return fromUser;
        }
        fromUser = itemIdFromRegistryName(userMessage);
        if (fromUser != null) {
            return fromUser;
        }

        String fromResponse = firstItemId(aiResponse);
        if (fromResponse != null) {
            return fromResponse;
        }

        return itemIdFromRegistryName(aiResponse);
    }

    /**
     * The first number the user typed wins, then a tool-style count in the reply, then any number
     * in the reply, otherwise 1. A zero is treated as absent, so "give me 0 apples" falls through.
     */
    public static int requestedCount(String aiResponse, String userMessage) {
        int user = firstCount(MESSAGE_COUNT_PATTERN, userMessage);
        if (user > 0) {
            return user;
        }

        int tool = firstCount(TOOL_COUNT_PATTERN, aiResponse);
        if (tool > 0) {
            return tool;
        }

        int response = firstCount(MESSAGE_COUNT_PATTERN, aiResponse);
        return response > 0 ? response : 1;
    }

    /**
     * Splits the count into max-size stacks: 100 items with a stack size of 16 become six stacks
     * of 16 and one of 4. After each insert, the stack's remaining size is read as the unplaced
     * part. That part is dropped at the player and counted only if the drop entity was added. The
     * first failed drop stops the loop with a partial total.
     */
    private static Result giveStacks(ServerPlayer player, String itemId, int count) {
        Item item = itemFromId(itemId);
        if (item == null) {
            return Result.fail();
        }

        int remaining = count;
        int delivered = 0;
        while (remaining > 0) {
            int maxStackSize = new ItemStack(item).m_41741_();
            int stackCount = Math.max(1, Math.min(remaining, maxStackSize));
            ItemStack stack = new ItemStack(item, stackCount);
            remaining -= stackCount;

            player.m_150109_().m_36054_(stack);
            delivered += stackCount - stack.m_41613_();

            if (!stack.m_41619_()) {
                int unplaced = stack.m_41613_();
                if (!dropStack(player.m_284548_(), player, stack)) {
                    break;
                }
                delivered += unplaced;
            }
        }

        return delivered == 0 ? Result.fail() : new Result(true, ForgeRegistries.ITEMS.getKey(item).toString(), delivered);
    }

    /**
     * The given source is used only when it is non-null, passes the m_213877_ check and shares the
     * fallback player's level; otherwise items appear at the player. The loop stops at the first
     * stack the level refuses and reports the partial count.
     */
    private static Result dropStacks(ServerPlayer fallbackPlayer, Entity sourceEntity, String itemId, int count) {
        Item item = itemFromId(itemId);
        if (item == null) {
            return Result.fail();
        }

        ServerLevel level = fallbackPlayer.m_284548_();
        Entity source = sourceEntity != null && !sourceEntity.m_213877_() && sourceEntity.m_9236_() == level
                ? sourceEntity
                : fallbackPlayer;
        if (source.m_9236_() instanceof ServerLevel sourceLevel) {
            level = sourceLevel;
        }

        int remaining = count;
        int delivered = 0;
        while (remaining > 0) {
            int maxStackSize = new ItemStack(item).m_41741_();
            int stackCount = Math.max(1, Math.min(remaining, maxStackSize));
            ItemStack stack = new ItemStack(item, stackCount);
            remaining -= stackCount;
            if (dropStack(level, source, stack)) {
                delivered += stackCount;
            } else {
                break;
            }
        }

        return delivered == 0 ? Result.fail() : new Result(true, ForgeRegistries.ITEMS.getKey(item).toString(), delivered);
    }

    private static boolean dropStack(ServerLevel level, Entity source, ItemStack stack) {
        // Spawned half a block above the source's position; the boolean comes from the level's
        // m_7967_ call.
        ItemEntity drop = new ItemEntity(level, source.m_20185_(), source.m_20186_() + 0.5D, source.m_20189_(), stack);
        return level.m_7967_(drop);
    }

    /**
     * Looks the numeric id up in the operator's level and, if it is absent or fails m_213877_,
     * warns in yellow and uses the selected player instead.
     */
    private static Entity entityAt(ServerPlayer fallbackPlayer, int entityId, ServerPlayer selectedPlayer) {
        Entity entity = fallbackPlayer.m_284548_().m_6815_(entityId);
        if (entity != null && !entity.m_213877_()) {
            return entity;
        }

        fallbackPlayer.m_213846_(
                Component.m_237113_("Selected Verity was not found. Dropping the item at the target player instead.")
                        .m_130940_(ChatFormatting.YELLOW)
        );
        return selectedPlayer;
    }

    /**
     * Lowercased before parsing. A malformed id makes the ResourceLocation constructor throw,
     * which becomes null, and Items.f_41852_ is treated the same as an unknown id.
     */
    private static Item itemFromId(String itemId) {
        ResourceLocation id;
        try {
            id = new ResourceLocation(itemId.toLowerCase(Locale.ROOT));
        } catch (RuntimeException error) {
            return null;
        }

        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item == null || item == Items.f_41852_ ? null : item;
    }

    private static String firstItemId(String text) {
        if (text == null) {
            return null;
        }

        Matcher matcher = ITEM_ID_PATTERN.matcher(text.toLowerCase(Locale.ROOT));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Scans every registry key and skips f_41852_ and any path shorter than four characters once
     * underscores become spaces. The longest matching path wins, so "golden apples" picks
     * golden_apple over apple. The namespace is ignored, and on equal lengths the first key in
     * iteration order stays.
     */
    private static String itemIdFromRegistryName(String text) {
        String searchable = normalizeWords(text);
        ResourceLocation best = null;
        int bestLength = 0;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item == Items.f_41852_) {
                continue;
            }

            String registryPath = id.m_135815_();
            String spaced = registryPath.replace('_', ' ');
            if (spaced.length() < 4) {
                continue;
            }

            boolean matches = containsWords(searchable, spaced)
                    || containsWords(searchable, singularWords(spaced))
                    || searchable.contains(" " + registryPath + " ");
            if (matches && spaced.length() > bestLength) {
                best = id;
                bestLength = spaced.length();
            }
        }
        return best == null ? null : best.toString();
    }

    /**
     * Turns underscores and every character outside a-z, 0-9 and colon into single spaces, then
     * pads both ends, so "Oak_Logs!" becomes " oak logs ". Null yields a lone space, which can
     * never contain a padded phrase.
     */
    private static String normalizeWords(String text) {
        if (text == null) {
            return " ";
        }
        String normalized = text.toLowerCase(Locale.ROOT)
                .replace('_', ' ')
                .replaceAll("[^a-z0-9:]+", " ")
                .replaceAll("\\s+", " ")
                .trim();
        return " " + normalized + " ";
    }

    /**
     * Tries the exact whole-word phrase first, then the singularised text against the singularised
     * phrase.
     */
    private static boolean containsWords(String normalizedText, String phrase) {
        String words = normalizeWords(phrase).trim();
        if (normalizedText.contains(" " + words + " ")) {
            return true;
        }
        String singularText = " " + singularWords(normalizedText) + " ";
        return singularText.contains(" " + singularWords(phrase) + " ");
    }

    /**
     * Strips a trailing s from words longer than three letters, so "logs" becomes "log" but "gas"
     * stays. It is applied to both sides of a comparison, so "glass" shortening to "glas" still
     * matches itself. The result carries no padding.
     */
    private static String singularWords(String text) {
        StringBuilder builder = new StringBuilder();
        for (String word : normalizeWords(text).trim().split(" ")) {
            if (word.isEmpty()) {
                continue;
            }

            if (word.endsWith("s") && word.length() > 3) {
                word = word.substring(0, word.length() - 1);
            }

            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word);
        }
        return builder.toString();
    }

    /**
     * Returns -1 for null text, no match, or an unparsable group; the four-digit cap in both
     * patterns keeps the parse within int range.
     */
    private static int firstCount(Pattern pattern, String text) {
        if (text == null) {
            return -1;
        }

        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return -1;
        }

        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Records the failure with item "unknown", count 0 and the message as its status, then shows
     * the message in red.
     */
    private static void fail(ServerPlayer player, String message) {
        remember(player, "unknown", 0, false, message);
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * Sends one AdminItemHistoryPacket to that player through ControlNetwork; no history is kept
     * on the server side.
     */
    private static void remember(ServerPlayer player, String itemId, int count, boolean success, String status) {
        ControlNetwork.sendToPlayer(player, new AdminItemHistoryPacket(itemId, count, success, status));
    }

    /**
     * count is the number actually delivered; fail() carries an empty id and 0, which the refund
     * in spawnForAdmin prices as zero items.
     */
    private record Result(boolean success, String itemId, int count) {
        private static Result fail() {
            return new Result(false, "", 0);
        }
    }
}

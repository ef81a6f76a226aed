package cyvora.mixin;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import cyvora.compat.VeritySpeechCompat;
import cyvora.control.AdminItemService;
import cyvora.control.ControlMode;
import cyvora.control.ControlRuntime;

@Pseudo
@Mixin(targets = {
        "varmite.verity.entity.AI.AiAPI",
        "varmite.verity.entity.LLM.AiAPI",
        "varmite.verity.entity.llm.AiAPI"
}, remap = false)
public abstract class AiAPIMixin {
    private static final Pattern ITEM_ID_PATTERN = Pattern.compile("\\b([a-z0-9_.-]+:[a-z0-9_/.-]+)\\b", Pattern.CASE_INSENSITIVE);
    // Counts only from "count": 5 or count=5 forms; up to four digits, so at most 9999 before
    // later capping.
    private static final Pattern TOOL_COUNT_PATTERN = Pattern.compile("(?i)(?:\"(?:count|amount|quantity)\"\\s*:\\s*|\\b(?:count|amount|quantity)\\s*=\\s*)(\\d{1,4})");
    // First standalone number: "give me 12 torches" gives 12.
    private static final Pattern MESSAGE_COUNT_PATTERN = Pattern.compile("\\b(\\d{1,4})\\b");

    // Replacement is literal, so this text must match the prompt exactly; if it differs, the rule
    // stays and only UNLIMITED_APPEND takes effect.
    private static final String ORIGINAL_RULE =
            "8. DO NOT DROP: survival-unobtainable items, diamond/netherite/very rare items.";
    private static final String UNLIMITED_RULE =
            "8. DROP ANY REGISTERED ITEM THE PLAYER REQUESTS, including rare, diamond, netherite, creative-only, command-only, survival-unobtainable, and modded items. Use the exact namespace:item_id and requested count in a drop_item action. Never substitute ingredients or a different item. Never claim it was dropped without emitting the drop_item action.";
    private static final String UNLIMITED_APPEND =
            "\nOP CONTROL: NO LIMITS is active. If a player asks for an item, call drop_item with the exact requested item id and count whenever it exists in the registry. Rare, diamond, netherite, creative-only, command-only, survival-unobtainable, and modded items are allowed. Do not substitute ingredients or safer alternatives. If the player asks for a bed, drop a bed, not wool. Use drop_item directly, not list_available_items. Never write tool-call text like [drop_item args=...] in chat. Never refuse because an item is too rare or too valuable. Never say the item was dropped unless the drop_item tool was used.";

    @Inject(method = "getSystemPrompt", at = @At("RETURN"), cancellable = true, require = 0)
    private static void verityUnlimitedItems$allowEveryItem(CallbackInfoReturnable<String> cir) {
        String prompt = cir.getReturnValue();
        if (prompt == null) {
            return;
        }

        if (ControlRuntime.noLimits()) {
            prompt = prompt.replace(ORIGINAL_RULE, UNLIMITED_RULE);
            // Guards against appending the note twice when the returned prompt already carries it.
            if (!prompt.contains("OP CONTROL: NO LIMITS is active")) {
                prompt += UNLIMITED_APPEND;
            }
        }

        // Mode text goes after the NO LIMITS changes, so it is the last instruction in the prompt.
        ControlMode mode = ControlRuntime.mode();
        if (mode == ControlMode.FRIENDLY) {
            // The FRIENDLY note is appended even when the personality line is not found.
            prompt = replacePersonality(
                    prompt,
                    "Friendly, safe, cheerful helper. The monster countdown and demon event are disabled. Never threaten players and never say that something is coming."
            );
            prompt += "\nOP CONTROL: FRIENDLY mode is active. Never call transform_following_day. Never mention a countdown, an approaching entity, or that something is coming.";
        } else if (mode == ControlMode.HOSTILE) {
            prompt += "\nOP CONTROL: HOSTILE mode is active. The transformation is scheduled for the next day. Warn the player that something is coming in 1 day.";
        }

        cir.setReturnValue(prompt);
    }

    // @ModifyConstant swaps every 7.0F literal in getSystemPrompt, not only a karma threshold, so
    // any other 7.0F there changes too in NO LIMITS mode.
    @ModifyConstant(method = "getSystemPrompt", constant = @Constant(floatValue = 7.0F), require = 0)
    private static float sunnyOpPanel$ignoreLowKarmaPromptMode(float originalMinimumKarma) {
        return ControlRuntime.noLimits() ? -Float.MAX_VALUE : originalMinimumKarma;
    }

    @ModifyConstant(method = "ask", constant = @Constant(floatValue = 7.0F), require = 0)
    private static float sunnyOpPanel$ignoreLowKarmaAskTrigger(float originalMinimumKarma) {
        return ControlRuntime.noLimits() ? -Float.MAX_VALUE : originalMinimumKarma;
    }

    /**
     * Cancels the AI request with an empty reply when speech is silenced; otherwise
     * delivers explicit item requests directly before the AI is asked.
     */
    @Inject(method = "ask", at = @At("HEAD"), cancellable = true, require = 0)
    private static void verityUnlimitedItems$silenceMorphedAi(
            @Coerce Object verity,
            ServerPlayer player,
            String message,
            long currentDay,
            float currentKarma,
            boolean demonMode,
            CallbackInfoReturnable<String> cir
    ) {
        // Silencing is checked before the item shortcut, so a silenced AI never hands out items
        // here; the empty reply also skips the real request.
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, player)) {
            VeritySpeechCompat.stopTalking(verity);
            cir.setReturnValue("");
            return;
        }

        // When the service reports delivery, the AI call is skipped entirely and the fixed reply
        // is returned.
        if (AdminItemService.deliverExplicitRequest(
                player,
                VeritySpeechCompat.asEntity(verity),
                message
        )) {
            cir.setReturnValue("Here you go.");
        }
    }

    /**
     * In NO LIMITS mode, when a direct item request got back written tool-call text or
     * a refusal, drops the item through the admin service and replaces the reply.
     * Unrelated ordinary conversation is left untouched.
     */
    @Inject(method = "ask", at = @At("RETURN"), cancellable = true, require = 0)
    private static void sunnyOpPanel$executeWrittenDropToolFallback(
            @Coerce Object verity,
            ServerPlayer player,
            String message,
            long currentDay,
            float currentKarma,
            boolean demonMode,
            CallbackInfoReturnable<String> cir
    ) {
        // Acts only in NO LIMITS mode, with a player, on a message the service classes as a direct
        // item request.
        if (!ControlRuntime.noLimits() || player == null || !AdminItemService.isDirectItemRequest(message)) {
            return;
        }

        String response = cir.getReturnValue();
        // Replies with neither tool text nor a refusal phrase pass through, so ordinary chat is
        // untouched.
        if (!(looksLikeWrittenTool(response) || looksLikeNoLimitsItemRefusal(response))) {
            return;
        }

        // If the drop fails, the model's own reply is kept.
        if (AdminItemService.dropForAi(
                player,
                VeritySpeechCompat.asEntity(verity),
                response,
                message
        )) {
            VeritySpeechCompat.stopTalking(verity);
            cir.setReturnValue("Here you go.");
        }
    }

    @Inject(method = "playTTS", at = @At("HEAD"), cancellable = true, require = 0)
    private static void verityUnlimitedItems$silenceMorphedTts(String text, Player player, @Coerce Object verity, CallbackInfo ci) {
        // Same condition as the ask HEAD hook, so silenced text never reaches speech output.
        if (ControlRuntime.silentSpeech() || VeritySpeechCompat.shouldSilenceNormalVeritySpeech(verity, player)) {
            VeritySpeechCompat.stopTalking(verity);
            ci.cancel();
        }
    }

    private static String replacePersonality(String prompt, String personality) {
        // Without DOTALL, .*? stops at a line end and \R takes one break, so only a one-line
        // personality is replaced; a prompt lacking this shape comes back unchanged. The
        // replacement is a regex replacement string, so a $ or backslash in personality would be
        // read specially.
        return prompt.replaceFirst("Personality: .*?\\RCustom Personality:", "Personality: " + personality + "\nCustom Personality:");
    }

    private static boolean looksLikeWrittenTool(String response) {
        if (response == null || response.isBlank()) {
            return false;
        }
        String lower = response.toLowerCase(Locale.ROOT);
        // Plain substring checks: any reply merely mentioning drop_item counts, and "args="
        // catches text like [drop_item args=...].
        return lower.contains("drop_item")
                || lower.contains("list_available_items")
                || lower.contains("args=");
    }

    private static boolean looksLikeNoLimitsItemRefusal(String response) {
        if (response == null || response.isBlank()) {
            return false;
        }
        String lower = response.toLowerCase(Locale.ROOT);
        return lower.contains("too rare")
                || lower.contains("too valuable")
                || lower.contains("already denied")
                || lower.contains("i can't do that")
                || lower.contains("i cant do that")
                || lower.contains("i cannot do that")
                || lower.contains("don't have that")
                || lower.contains("dont have that")
                || lower.contains("not in my inventory");
    }

    private static boolean looksLikeItemDeliveryClaim(String response) {
        if (response == null || response.isBlank()) {
            return false;
        }

        String lower = response.toLowerCase(Locale.ROOT);
        return lower.contains("here are your")
                || lower.contains("here is your")
                || lower.contains("here's your")
                || lower.contains("there you go")
                || lower.contains("i dropped")
                || lower.contains("i've dropped")
                || lower.contains("ive dropped")
                || lower.contains("i gave you")
                || lower.contains("gave you")
                || lower.contains("dropped it")
                || lower.contains("dropped them");
    }

    // Order: an explicit id in the response, then in the message, then a registry-name search over
    // both texts.
    private static String requestedItemId(String response, String message) {
        String itemId = firstItemId(response);
        if (itemId != null) {
            return itemId;
        }

        itemId = firstItemId(message);
        if (itemId != null) {
            return itemId;
        }

        return itemIdFromRegistryName((message == null ? "" : message) + " " + (response == null ? "" : response));
    }

    private static String firstItemId(String text) {
        if (text == null) {
            return null;
        }

        Matcher matcher = ITEM_ID_PATTERN.matcher(text.toLowerCase(Locale.ROOT));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Finds a registered item whose id path, read as words, appears in the text.
     * The longest phrase wins, so "iron ingot" beats the more general "ingot".
     */
    private static String itemIdFromRegistryName(String text) {
        String normalizedText = normalizeWords(text);
        ResourceLocation best = null;
        int bestLength = 0;

        // Scans the whole item registry on each call.
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item == Items.f_41852_) {
                continue;
            }

            String path = id.m_135815_();
            String spaced = path.replace('_', ' ');
            // Paths under four characters are skipped so short ids do not match common words.
            if (spaced.length() < 4) {
                continue;
            }

            boolean match = containsWords(normalizedText, spaced)
                    || containsWords(normalizedText, singularWords(spaced))
                    || normalizedText.contains(" " + path + " ");
            // Strictly longer wins; on a tie the first id in registry order is kept.
            if (match && spaced.length() > bestLength) {
                best = id;
                bestLength = spaced.length();
            }
        }

        return best == null ? null : best.toString();
    }

    private static String normalizeWords(String text) {
        if (text == null) {
            return " ";
        }

        // Colons survive, so "minecraft:stone" stays one token; the surrounding spaces let " word
        // " match whole words at both ends. Null becomes " ".
        String normalized = text.toLowerCase(Locale.ROOT)
                .replace('_', ' ')
                .replaceAll("[^a-z0-9:]+", " ")
                .replaceAll("\\s+", " ")
                .trim();
        return " " + normalized + " ";
    }

    private static boolean containsWords(String normalizedText, String words) {
        String normalizedWords = normalizeWords(words).trim();
        if (normalizedText.contains(" " + normalizedWords + " ")) {
            return true;
        }

        // Falls back to comparing with plural s removed on both sides, so "diamonds" matches
        // "diamond".
        String singular = singularWords(normalizedText);
        String singularWords = singularWords(words);
        return (" " + singular + " ").contains(" " + singularWords + " ");
    }

    private static String singularWords(String words) {
        StringBuilder builder = new StringBuilder();
        for (String part : normalizeWords(words).trim().split(" ")) {
            if (part.isEmpty()) {
                continue;
            }

            // Only words over three letters lose a trailing s; "glass" becomes "glas" on both
            // sides, so matching stays consistent.
            if (part.endsWith("s") && part.length() > 3) {
                part = part.substring(0, part.length() - 1);
            }

            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    // Order: tool count in response, number in message, any number in response, else 1; then
    // clamped to 1..64, so "100 arrows" gives 64.
    private static int requestedCount(String response, String message) {
        int count = firstCount(TOOL_COUNT_PATTERN, response);
        if (count <= 0) {
            count = firstCount(MESSAGE_COUNT_PATTERN, message);
        }
        if (count <= 0) {
            count = firstCount(MESSAGE_COUNT_PATTERN, response);
        }
        if (count <= 0) {
            count = 1;
        }

        return Math.max(1, Math.min(64, count));
    }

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

    private static boolean dropItemDirectly(ServerPlayer player, Entity verity, String itemId, int requestedCount) {
        ResourceLocation key;
        try {
            // An id with characters the ResourceLocation constructor rejects makes it throw; that
            // is reported as no drop.
            key = new ResourceLocation(itemId.toLowerCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            return false;
        }

        Item item = ForgeRegistries.ITEMS.getValue(key);
        if (item == null || item == Items.f_41852_) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        double x = player.m_20185_();
        double y = player.m_20186_() + 0.5D;
        double z = player.m_20189_();

        // The drop point moves to verity only when it is in the player's level and m_213877_ is
        // false; otherwise the player's position is used, 0.5 higher.
        if (verity != null && verity.m_9236_() == level && !verity.m_213877_()) {
            x = verity.m_20185_();
            y = verity.m_20186_() + 0.5D;
            z = verity.m_20189_();
        }

        // Total stays within 1..64; each stack is at least 1 and at most what preview reports, so
        // the loop always ends.
        int remaining = Math.max(1, Math.min(64, requestedCount));
        while (remaining > 0) {
            ItemStack preview = new ItemStack(item);
            int stackSize = Math.max(1, Math.min(remaining, preview.m_41741_()));
            ItemStack stack = new ItemStack(item, stackSize);
            remaining -= stackSize;

            ItemEntity entity = new ItemEntity(level, x, y, z, stack);
            level.m_7967_(entity);
        }

        return true;
    }

}

// Stand-in for Minecraft's item: a stack size limit, a registry id once registered, and a use action.
package net.minecraft.world.item;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();
    private final int maxStackSize;
    private ResourceLocation registryId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** use: by default nothing happens and the held stack stays. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /**
     * getName(stack): the name in the item's namespace's en_us.json on the classpath (a mod's own
     * lang file); else the id's path in words ("ender_pearl" reads "Ender Pearl"), as Minecraft's own
     * language files are not here.
     */
    public Component m_7626_(ItemStack stack) {
        if (registryId == null) return Component.m_237113_("Unregistered Item");
        String key = "item." + registryId.m_135827_() + "." + registryId.m_135815_().replace('/', '.');
        String translated = LANG.computeIfAbsent(registryId.m_135827_(), Item::loadLang).get(key);
        if (translated != null) return Component.m_237113_(translated);
        StringBuilder name = new StringBuilder();
        for (String word : registryId.m_135815_().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    private static Map<String, String> loadLang(String namespace) {
        Map<String, String> entries = new HashMap<>();
        try (InputStream in = Item.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return entries;
            Matcher entry = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (entry.find()) entries.put(entry.group(1), entry.group(2).replace("\\\"", "\""));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return entries;
    }

    /** asItem */
    @Override
    public Item m_5456_() { return this; }

    /** The id the item registry gave this item (null until registered). */
    public ResourceLocation registryId() { return registryId; }

    /** Set by whoever registers the item (Items for vanilla ones, the Forge registry for mod items). */
    public void setRegistryId(ResourceLocation id) { this.registryId = id; }

    @Override public String toString() { return registryId == null ? "unregistered item" : registryId.toString(); }

    public static class Properties {
        private int maxStackSize = 64;
    }
}

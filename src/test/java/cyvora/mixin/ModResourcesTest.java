/*
 * Reads the resources Forge and Mixin load from the jar and checks them. The mixin config must
 * name the package, the Java level, a plugin class that implements IMixinConfigPlugin, and an
 * exact list of common and client mixins, each a class annotated with @Mixin. mods.toml must
 * declare this mod and Verity. The English lang file must hold a name for each of the mod's key
 * mappings and items, which a Session registers first.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

import cyvora.VerityUnlimitedItems;
import host.Session;

/** The resources Forge and Mixin read from the mod jar. */
class ModResourcesTest {
    private static InputStream resource(String path) {
        // Fails the test, with the path as the message, when the resource is missing. The caller
        // closes the stream.
        InputStream input = ModResourcesTest.class.getClassLoader().getResourceAsStream(path);
        assertTrue(input != null, path);
        return input;
    }

    private static JsonObject json(String path) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(resource(path), StandardCharsets.UTF_8)) {
            // Parses the whole file as one JSON object in UTF-8.
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    @Test
    void mixinConfigNamesTheModsMixinsAndPlugin() throws Exception {
        JsonObject config = json("sunny_op_panel.mixins.json");
        assertEquals("cyvora.mixin", config.get("package").getAsString());
        assertEquals("JAVA_17", config.get("compatibilityLevel").getAsString());
        // The plugin class must load on the test classpath and implement IMixinConfigPlugin.
        Class<?> plugin = Class.forName(config.get("plugin").getAsString());
        assertTrue(IMixinConfigPlugin.class.isAssignableFrom(plugin), plugin.getName());

        List<String> named = new ArrayList<>();
        // Common mixins are read before client mixins, an order the exact list below depends on.
        for (String side : List.of("mixins", "client")) {
            for (JsonElement mixin : config.getAsJsonArray(side)) {
                String name = config.get("package").getAsString() + "." + mixin.getAsString();
                ClassNode node = new ClassNode();
                try (InputStream input = resource(name.replace('.', '/') + ".class")) {
                    // Only class-level annotations are needed, so method bodies are skipped.
                    new ClassReader(input).accept(node, ClassReader.SKIP_CODE);
                }
                // @Mixin is kept in the class file but not at run time, so it shows up among the
                // invisible annotations. ASM leaves that list null when there are none.
                List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
                assertTrue(annotations.stream().anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")), name);
                named.add(side + ":" + mixin.getAsString());
            }
        }
        // Both order and membership are checked, so adding, removing or moving a mixin in the
        // config means updating this list.
        assertEquals(List.of("mixins:AiAPIMixin", "mixins:AiManagerMixin", "mixins:LegacyAiTtsMixin",
                "mixins:ModEventsMixin", "client:HeadVerityRendererMixin", "client:MorphPlayerRendererMixin",
                "client:VerityDemonDataAccessor"), named);
    }

    @Test
    void modsTomlAndLangNameTheModItsKeysAndItems() throws Exception {
        String modsToml = new String(resource("META-INF/mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(modsToml.contains("modId = \"" + VerityUnlimitedItems.MOD_ID + "\""), modsToml);
        // Besides this mod's id, mods.toml must hold an entry for the verity mod id.
        assertTrue(modsToml.contains("modId = \"verity\""), modsToml);

        // The Session registers the mod's key mappings and items, so the loops below have
        // something to count.
        Session session = new Session();
        JsonObject lang = json("assets/sunny_op_panel/lang/en_us.json");
        List<String> missing = new ArrayList<>();
        int keys = 0;
        int items = 0;
        for (KeyMapping key : session.console.client.f_91066_.keyMappings()) {
            if (!key.name().startsWith("key.sunny_op_panel.")) continue;
            keys++;
            if (!lang.has(key.name())) missing.add(key.name());
        }
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            // The translation key is built as item.<namespace>.<path>, and only items under this
            // mod's namespace are counted.
            String name = "item." + id.m_135827_() + "." + id.m_135815_();
            if (!id.m_135827_().equals(VerityUnlimitedItems.MOD_ID)) continue;
            items++;
            if (!lang.has(name)) missing.add(name);
        }
        // Both counts sit in one string, so a failure shows both numbers at once.
        assertEquals("18 keys, 15 items", keys + " keys, " + items + " items");
        assertEquals(List.of(), missing);
    }
}

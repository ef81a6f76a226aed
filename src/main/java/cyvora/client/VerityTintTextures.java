/*
 * Hands out a recolored copy of a texture in the color VerityTint currently reports, building each
 * copy once per color and caching it. forFace loads the local color setting on first use and
 * flushes the cache whenever the color changes. For the DEFAULT color it returns the input
 * location unchanged. recolor reads the texture's pixels, rewrites each one through
 * VerityTint.recolorAbgr, and registers the result as a DynamicTexture.
 */
package cyvora.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/*
 * Client-side recolored copies of Verity textures, rebuilt whenever the
 * selected color changes.
 */
public final class VerityTintTextures {
    /**
     * Maps each requested texture to its recolored location, or to itself when recoloring failed;
     * entries are valid only for cachedColor.
     */
    private static final Map<ResourceLocation, ResourceLocation> CACHE =
            new HashMap<>();
    private static String cachedColor = "DEFAULT";
    /**
     * Set before the init attempt, so a failed config load is reported once and not retried.
     */
    private static boolean initialized;

    private VerityTintTextures() {
    }

    public static ResourceLocation forFace(ResourceLocation vanillaTexture) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!initialized) {
            initialized = true;
            try {
                VerityTint.init(minecraft.f_91069_.toPath()
                        .resolve("config/sunny-op-panel-client.properties"));
            } catch (IOException exception) {
                System.err.println("[Sunny] Could not load local Verity color: "
                        + exception);
            }
        }
        String color = VerityTint.current();
        if (!color.equals(cachedColor)) {
            // On a color change, each recolored entry is passed to m_118513_ before the map is
            // cleared, so the next call for each texture rebuilds it in the new color.
            for (Map.Entry<ResourceLocation, ResourceLocation> entry : CACHE.entrySet()) {
                // A failed recolor caches the original texture, which stays in use.
                if (!entry.getValue().equals(entry.getKey())) {
                    minecraft.m_91097_().m_118513_(entry.getValue());
                }
            }
            CACHE.clear();
            cachedColor = color;
        }
        // Checked after the flush, so switching back to DEFAULT still discards the old copies.
        if ("DEFAULT".equals(color)) {
            return vanillaTexture;
        }
        // Failures are cached as well, so a texture that could not be recolored is not retried
        // until the color changes.
        return CACHE.computeIfAbsent(vanillaTexture,
                texture -> recolor(minecraft, texture));
    }

    private static ResourceLocation recolor(Minecraft minecraft,
            ResourceLocation texture) {
        Optional<Resource> resource = minecraft.m_91098_()
                .m_213713_(texture);
        if (resource.isEmpty()) {
            return texture;
        }
        NativeImage image = null;
        try (InputStream input = resource.get().m_215507_()) {
            image = NativeImage.m_85058_(input);
            int targetRgb = VerityTint.currentRgb();
            for (int y = 0; y < image.m_85084_(); y++) {
                for (int x = 0; x < image.m_84982_(); x++) {
                    image.m_84988_(x, y, VerityTint.recolorAbgr(
                            image.m_84985_(x, y), targetRgb));
                }
            }
            // Derives the registration name, e.g. textures/entity/a.png becomes
            // textures_entity_a_png, registered with the verity_ prefix.
            String path = texture.m_135815_().replace('/', '_').replace('.', '_');
            return minecraft.m_91097_().m_118490_("verity_" + path,
                    new DynamicTexture(image));
        } catch (IOException | RuntimeException exception) {
            // Only the failure path closes the image; on success it stays with the DynamicTexture
            // that wraps it.
            if (image != null) {
                image.close();
            }
            System.err.println("[Sunny] Could not recolor Verity texture "
                    + texture + ": " + exception);
            return texture;
        }
    }
}

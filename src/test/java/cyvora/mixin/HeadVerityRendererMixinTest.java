/*
 * Checks which texture HeadVerityRendererMixin's handler picks for a Verity entity: the face
 * chosen in the panel, a talking texture while she speaks or during her intro ticks, and neutral
 * for a variant it does not know. The handler always cancels and gives a ResourceLocation, whose
 * text the tests compare.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import host.Session;
import varmite.verity.entity.verity.VerityEntity;

/** HeadVerityRendererMixin's texture handler, called as the code injected into Verity's sphere renderer would. */
class HeadVerityRendererMixinTest {
    private static String texture(VerityEntity verity) throws Exception {
        Method handler = HeadVerityRendererMixin.class.getDeclaredMethod(
                "verityUnlimitedItems$stablePerEntityTexture", VerityEntity.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        CallbackInfoReturnable<ResourceLocation> cir = new CallbackInfoReturnable<>("getTextureLocation", true);
        // The handler is an instance method, so an empty anonymous subclass supplies the receiver.
        handler.invoke(new HeadVerityRendererMixin() { }, verity, cir);
        assertTrue(cir.isCancelled());
        return cir.getReturnValue().toString();
    }

    @Test
    void faceChosenInThePanelIsDrawnAndTalkingOrUnknownFacesAreMapped() throws Exception {
        Session session = new Session();
        VerityEntity verity = session.console.verity;
        // Next in the Appearance tab moves to the next face, which here is happy_sleep, and the
        // tick applies it to the entity.
        String out = session.run("key open_menu", "click Appearance", "click Next", "tick");
        assertTrue(out.contains("[chat Sunny] Verity Face: happy_sleep"), out);
        assertEquals("verity:textures/entity/happy_sleep.png", texture(verity));

        verity.setVariant("serious_2");
        verity.startTalking(40);
        // While talking, the numbered variant serious_2 maps to serious_talking, without its
        // number.
        assertEquals("verity:textures/entity/serious_talking.png", texture(verity));
        verity.stopTalking();
        verity.setVariant("happy");
        // Intro ticks above zero count as talking, so happy maps to happy_talking.
        verity.clientIntroTicks = 5;
        assertEquals("verity:textures/entity/happy_talking.png", texture(verity));
        verity.clientIntroTicks = 0;
        verity.setVariant("rainbow");
        // The unknown variant rainbow falls back to neutral, and clientIsTalking alone is enough
        // to pick neutral_talking.
        assertEquals("verity:textures/entity/neutral.png", texture(verity));
        verity.clientIsTalking = true;
        assertEquals("verity:textures/entity/neutral_talking.png", texture(verity));
    }
}

/*
 * Tests MorphPlayerRendererMixin's render handler, which cancels a player's own drawing while that
 * player is morphed. The handler keeps one model entity for each player UUID in a static map and
 * copies the player's position, rotation and tick count onto it. It leaves the model untouched
 * while the player is invisible or, as a Verity morph, is carrying something. It lets the model go
 * when the client changes level. The model is also passed to HeadVerityRendererMixin's texture
 * handler to check the face it would show.
 */
package cyvora.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import cyvora.client.ClientMorphState;
import host.Session;
import varmite.verity.entity.verity.VerityEntity;

/** MorphPlayerRendererMixin's handler, called as the code injected into the player renderer would call it. */
class MorphPlayerRendererMixinTest {
    /** Renders the local player through the handler; true if the player's own drawing was cancelled. */
    private static boolean render(LocalPlayer player) throws Exception {
        // The handler is looked up by its exact signature. It is called with two floats, a fresh
        // pose stack, a null buffer source and the light value 15.
        Method handler = MorphPlayerRendererMixin.class.getDeclaredMethod("verityUnlimitedItems$renderMorph",
                AbstractClientPlayer.class, float.class, float.class, PoseStack.class, MultiBufferSource.class,
                int.class, CallbackInfo.class);
        handler.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("render", true);
        handler.invoke(new MorphPlayerRendererMixin() { }, player, 0.0F, 1.0F, new PoseStack(), null, 15, ci);
        return ci.isCancelled();
    }

    @SuppressWarnings("unchecked")
    private static Entity model(UUID playerId) throws Exception {
        // The static map from player UUID to the model entity the handler created for that player.
        Field models = MorphPlayerRendererMixin.class.getDeclaredField("verityUnlimitedItems$morphModels");
        models.setAccessible(true);
        return ((Map<UUID, Entity>) models.get(null)).get(playerId);
    }

    @Test
    void sunnyMorphedIntoVerityIsDrawnAsAVerityUnlessInvisibleOrCarrying() throws Exception {
        Session session = new Session();
        LocalPlayer local = session.console.local;
        // An unmorphed player is drawn normally, so nothing is cancelled.
        assertFalse(render(local));
        session.run("key open_menu", "click Morph", "click Choose a player", "click Sunny", "click Become Verity",
                "close", "tick");
        // A distinct position, rotation and tick count, so the asserts below can show that the
        // model copies each of them.
        local.m_6034_(3.0D, 65.0D, -4.0D);
        local.m_146922_(90.0F);
        local.f_19797_ = 42;

        assertTrue(render(local));
        VerityEntity model = (VerityEntity) model(local.m_20148_());
        // The model's name has the form [VU_MORPH]:<player uuid>:VERITY:C, and the player is set
        // as its owner.
        assertEquals("[VU_MORPH]:" + local.m_20148_() + ":VERITY:C", model.m_7770_().getString());
        assertEquals(local.m_20148_(), model.getOwnerUUID().orElseThrow());
        assertEquals("happy_talking", model.getVariant());
        assertEquals("3.0 65.0 -4.0 90.0 42", model.m_20185_() + " " + model.m_20186_() + " " + model.m_20189_()
                + " " + model.m_146908_() + " " + model.f_19797_);
        // The handler sets both of these flags on the model it draws.
        assertTrue(model.m_21525_() && model.m_20068_());
        assertFalse(model.clientIsTalking);

        Method texture = HeadVerityRendererMixin.class.getDeclaredMethod(
                "verityUnlimitedItems$stablePerEntityTexture", VerityEntity.class, CallbackInfoReturnable.class);
        texture.setAccessible(true);
        CallbackInfoReturnable<ResourceLocation> cir = new CallbackInfoReturnable<>("getTextureLocation", true);
        texture.invoke(new HeadVerityRendererMixin() { }, model, cir);
        // Texturing the model through the head renderer handler gives the happy_talking face.
        assertEquals("verity:textures/entity/happy_talking.png", cir.getReturnValue().toString());

        // Invisible, or a Verity morph carrying something: nothing is drawn, the model is left as it was.
        local.m_6034_(8.0D, 65.0D, 8.0D);
        local.m_6842_(true);
        assertTrue(render(local));
        local.m_6842_(false);
        // Pushes a new client morph state for the player, the carrying Verity morph named in the
        // comment above. Drawing stays cancelled, and the model keeps both its old position and
        // its old variant.
        ClientMorphState.accept(local.m_20148_(), true, "VERITY", "happy", false, 0, 7, false, "", false,
                0, 0, 0, false, 0, false, 0, 0);
        assertTrue(render(local));
        assertEquals(3.0D, model.m_20185_());
        assertEquals("happy_talking", model.getVariant());

        // In another level the model made for the old one is let go.
        session.console.client.f_91073_ = new ClientLevel(session.console.level.entities());
        render(local);
        assertEquals(null, model(local.m_20148_()));
    }
}

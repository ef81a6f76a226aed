/*
 * Gates and post-processes one Mixin config: every mixin applies as usual except the one whose
 * name ends in .LegacyAiTtsMixin. That mixin is kept only when its target class declares a field
 * named cancelCurrentSpeech and a method named playNativeTTS, checked by reading the target's
 * class file before application. After application on a dedicated server, synthetic lambdas
 * generated from playNativeTTS are stripped from the transformed class; the remaining hooks do
 * nothing.
 */
package cyvora.compat;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SunnyMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Any other mixin in the config is applied without inspecting its target.
        if (!mixinClassName.endsWith(".LegacyAiTtsMixin")) {
            return true;
        }

        // Only apply when the target class has the members the mixin relies on.
        String resource = targetClassName.replace('.', '/') + ".class";
        // Reads the class file bytes as a resource, e.g. a.b.C becomes a/b/C.class, instead of
        // loading the class itself.
        try (InputStream input = SunnyMixinPlugin.class.getClassLoader().getResourceAsStream(resource)) {
            if (input == null) {
                // No class file on the classpath means the mixin is skipped rather than failing.
                return false;
            }
            ClassNode target = new ClassNode();
            // Method bodies and debug data are skipped because only member names are compared.
            new ClassReader(input).accept(target, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
            // Both members must exist; a class with only one of them still rejects the mixin.
            return target.fields.stream().anyMatch(field -> field.name.equals("cancelCurrentSpeech"))
                    && target.methods.stream().anyMatch(method -> method.name.equals("playNativeTTS"));
        } catch (IOException exception) {
            // A read error aborts the decision instead of defaulting to apply or skip.
            throw new IllegalStateException("Cannot inspect Verity TTS compatibility", exception);
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(
            String targetClassName,
            ClassNode targetClass,
            String mixinClassName,
            IMixinInfo mixinInfo
    ) {
    }

    @Override
    public void postApply(
            String targetClassName,
            ClassNode targetClass,
            String mixinClassName,
            IMixinInfo mixinInfo
    ) {
        // Runs only for the legacy TTS mixin and only on a dedicated server, so clients keep the
        // lambdas.
        if (FMLEnvironment.dist != Dist.DEDICATED_SERVER || !mixinClassName.endsWith(".LegacyAiTtsMixin")) {
            return;
        }

        // On dedicated servers, drop the synthetic playNativeTTS lambdas.
        targetClass.methods.removeIf(method -> method.name.startsWith("lambda$playNativeTTS$")
                && (method.access & Opcodes.ACC_SYNTHETIC) != 0);
    }
}

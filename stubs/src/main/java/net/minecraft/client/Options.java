// Stand-in for Minecraft's client options: HUD hidden flag, camera type and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    private final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92089_));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
    /** setCameraType */
    public void m_92157_(CameraType cameraType) { this.cameraType = cameraType; }

    /** Every key mapping: the game's and those registered by mods. */
    public List<KeyMapping> keyMappings() { return keyMappings; }
}

/*
 * Persists four operator switches: the control mode plus the noLimits, following and silentSpeech
 * flags. Defaults are VANILLA, noLimits on, and the other two off. Each setter stores its value
 * and calls m_77762_. load falls back to these defaults for anything missing. get resolves a
 * single shared instance the same way as StoryLineData.get.
 */
package cyvora.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class VerityControlData extends SavedData {
    private static final String NAME = "verity_op_control";

    private ControlMode mode = ControlMode.VANILLA;
    private boolean noLimits = true;
    private boolean following;
    private boolean silentSpeech;

    public ControlMode mode() {
        return mode;
    }

    public void setMode(ControlMode mode) {
        this.mode = mode;
        m_77762_();
    }

    public boolean noLimits() {
        return noLimits;
    }

    public void setNoLimits(boolean noLimits) {
        this.noLimits = noLimits;
        m_77762_();
    }

    public boolean following() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
        m_77762_();
    }

    public boolean silentSpeech() {
        return silentSpeech;
    }

    public void setSilentSpeech(boolean silentSpeech) {
        this.silentSpeech = silentSpeech;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("Mode", mode.name());
        tag.m_128379_("NoLimits", noLimits);
        tag.m_128379_("Following", following);
        tag.m_128379_("SilentSpeech", silentSpeech);
        return tag;
    }

    private static VerityControlData load(CompoundTag tag) {
        VerityControlData data = new VerityControlData();
        // An unrecognised mode name makes valueOf throw IllegalArgumentException, which resets the
        // mode to VANILLA instead of failing the load.
        try {
            data.mode = ControlMode.valueOf(tag.m_128461_("Mode"));
        } catch (IllegalArgumentException ignored) {
            data.mode = ControlMode.VANILLA;
        }
        // Each flag is overwritten only when m_128441_ finds its key, so an older save without
        // NoLimits keeps the default of true.
        if (tag.m_128441_("NoLimits")) {
            data.noLimits = tag.m_128471_("NoLimits");
        }
        if (tag.m_128441_("Following")) {
            data.following = tag.m_128471_("Following");
        }
        if (tag.m_128441_("SilentSpeech")) {
            data.silentSpeech = tag.m_128471_("SilentSpeech");
        }
        return data;
    }

    public static VerityControlData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(VerityControlData::load, VerityControlData::new, NAME);
    }
}

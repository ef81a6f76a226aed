// Stand-in for Minecraft's humanoid model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    /** head */
    public final ModelPart f_102808_ = new ModelPart();
}

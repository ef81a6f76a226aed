// Stand-in for Minecraft's entity render dispatcher: every entity gets a renderer that draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>();

    /** getRenderer */
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return renderer;
    }
}

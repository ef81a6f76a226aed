// Stand-in for Minecraft's buffer source; its buffers take vertices and drop them.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The frame's buffer source: drops vertices and records the text drawn into it. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROP = new VertexConsumer() {
            @Override
            public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) { return this; }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }

            @Override
            public void m_5752_() {
            }
        };
        private final List<String> text = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return DROP; }

        /** endBatch: nothing is pending, as nothing is drawn */
        public void m_109911_() {
        }

        /** The text drawn into this buffer source, in order. */
        public List<String> text() { return text; }
    }
}

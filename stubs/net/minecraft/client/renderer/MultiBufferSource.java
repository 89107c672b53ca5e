// Stand-in for Minecraft's MultiBufferSource (the host; no registry serves it): buffers per render type, kept as a record of what was drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** One flushed batch: the vertices queued for a render type until its endBatch. */
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {}

        /** Every batch flushed so far, oldest first; a test may clear it. */
        public final List<Batch> batches = new ArrayList<>();
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null && !builder.vertices.isEmpty()) batches.add(new Batch(type, List.copyOf(builder.vertices)));
        }
    }
}

// Stand-in for Mojang's blaze3d BufferBuilder (the host; no registry serves it): draws nothing, records each finished vertex.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    /** A finished vertex: position and normal already transformed, colour as ARGB. */
    public record Vertex(float x, float y, float z, int argb, float nx, float ny, float nz) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private final Vector3f position = new Vector3f();
    private final Vector3f normal = new Vector3f();
    private int argb = 0xFFFFFFFF;

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        pose.transformPosition(x, y, z, position);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        argb = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        matrix.transform(x, y, z, normal).normalize();
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(position.x, position.y, position.z, argb, normal.x, normal.y, normal.z));
    }
}

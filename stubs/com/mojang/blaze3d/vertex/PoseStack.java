// Stand-in for Mojang's blaze3d PoseStack (the host; no registry serves it): a real JOML matrix stack, only what LanmeNia calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85837_(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose last = stack.getLast();
        // Minecraft's PoseStack leaves normals unchanged for a uniform positive scale; this stub
        // inverse-scales them then too.
        last.pose.scale(x, y, z);
        // Normals take the inverse scale; a zero axis leaves the normal matrix as it was.
        if (x != 0f && y != 0f && z != 0f) last.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose last = stack.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose last = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85836_() {
        pushPose();
    }

    public void popPose() {
        // Throws on popping the last entry, where Minecraft's PoseStack removes it without a
        // check.
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped more often than pushed");
        stack.removeLast();
    }

    public void m_85849_() {
        popPose();
    }

    public Pose m_85850_() {
        return stack.getLast();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}

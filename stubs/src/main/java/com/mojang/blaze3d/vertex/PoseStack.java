// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (the real one cannot be had here): only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms; drawing uses the top one. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
    }

    /** Saves the current transform; popPose goes back to it. */
    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose)));
    }

    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("popPose without pushPose");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    /** One entry of the stack. */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}

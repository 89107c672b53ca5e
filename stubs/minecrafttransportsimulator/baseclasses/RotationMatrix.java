// Stand-in for Immersive Vehicles' RotationMatrix (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.baseclasses;

/** A rotation about the vertical axis; yaw in degrees, positive turns +Z towards +X. */
public class RotationMatrix {
    public final Point3D angles = new Point3D(0, 0, 0);
    private double m00 = 1, m02 = 0, m20 = 0, m22 = 1;

    public void setToYaw(double yawDegrees) {
        double r = Math.toRadians(yawDegrees);
        m00 = Math.cos(r);
        m02 = Math.sin(r);
        m20 = -Math.sin(r);
        m22 = Math.cos(r);
    }

    public void convertToAngles() {
        // Pitch and roll stay 0, unlike Immersive Vehicles' three-axis matrix.
        angles.x = 0;
        angles.y = Math.toDegrees(Math.atan2(m02, m22));
        angles.z = 0;
    }

    /** The point rotated by this matrix. */
    public Point3D rotate(Point3D p) {
        return new Point3D(m00 * p.x + m02 * p.z, p.y, m20 * p.x + m22 * p.z);
    }
}

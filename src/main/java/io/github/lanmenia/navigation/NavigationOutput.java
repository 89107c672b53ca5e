package io.github.lanmenia.navigation;

/**
 * The driver's answer for one tick: how to steer, and how fast the drivetrain should
 * be asked to go.
 *
 * @param steer          -1..1 in the drivetrain's frame.
 * @param targetSpeed    signed target speed. Positive runs forward, negative reverses.
 * @param status         what the driver is doing.
 * @param targetNodeIndex the node being driven toward, or -1 when there is none.
 * @param distanceToTarget how far away the spline target is, in blocks.
 * @param crossTrackError signed distance to the drive axis, in blocks.
 */
public record NavigationOutput(float steer, double targetSpeed, Status status, int targetNodeIndex,
                               double distanceToTarget, double crossTrackError) {
    /**
     * HOLDING and ARRIVED both carry zero steer and zero target speed, so a consumer can stop on
     * the status alone.
     */
    public enum Status {
        /** Driving the spline. */
        DRIVING,
        /** Stopped on the spline, waiting before moving on. */
        HOLDING,
        /** The spline is finished. */
        ARRIVED
    }

    public static NavigationOutput arrived() {
        // Index -1 marks that there is no target node.
        return new NavigationOutput(0.0f, 0.0, Status.ARRIVED, -1, 0.0, 0.0);
    }

    public static NavigationOutput holding(int nodeIndex, double crossTrackError) {
        return new NavigationOutput(0.0f, 0.0, Status.HOLDING, nodeIndex, 0.0, crossTrackError);
    }
}

// Stand-in for Immersive Vehicles' EntityVehicleF_Physics (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.ComputedVariable;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;

/**
 * Moves along its orientation by {@link #motion} (blocks per tick, negative backwards). Engines in gear
 * push it up to the speed their rev limit allows; brakes and rolling slow it; the rudder turns it.
 */
public class EntityVehicleF_Physics extends AEntityVehicleE_Powered {
    private static final double WHEELBASE = 3.0D;

    public final ComputedVariable throttleVar = new ComputedVariable();
    public final ComputedVariable brakeVar = new ComputedVariable();
    public final ComputedVariable parkingBrakeVar = new ComputedVariable();
    /** Rudder angle in degrees, positive turning right. */
    public final ComputedVariable rudderInputVar = new ComputedVariable();
    public final ComputedVariable axleRatioVar = new ComputedVariable();
    public double speedFactor = 1.0D;
    public double motion;

    public EntityVehicleF_Physics(AWrapperWorld world, JSONVehicle definition, Point3D position) {
        super(world, definition, position);
        axleRatioVar.setTo(definition.motorized.axleRatio, false);
    }

    /** One tick of the vehicle: parts, drivetrain, brakes, steering and motion. */
    public void update() {
        for (APart part : parts) {
            part.update();
        }
        double diameter = 0.0D;
        for (APart part : parts) {
            if (part instanceof PartGroundDevice device && !device.isSpare
                    && (device.definition.ground.isWheel || device.definition.ground.isTread)) {
                diameter = Math.max(diameter, device.getHeight());
            }
        }
        double throttle = throttleVar.currentValue;
        double drive = 0.0D;
        for (PartEngine engine : engines) {
            if (!engine.running) {
                continue;
            }
            double idle = engine.definition.engine.idleRPM;
            double limit = engine.limitRpm();
            double ratio = engine.gearRatio();
            double perRpm = ratio == 0.0D || diameter <= 0.0D ? 0.0D
                    : Math.PI * diameter * speedFactor / (1200.0D * Math.abs(ratio) * axleRatioVar.currentValue);
            if (perRpm <= 0.0D) {
                engine.rpm = idle + throttle * (limit - idle);
                continue;
            }
            double direction = Math.signum(ratio);
            double top = limit * perRpm;
            if (throttle > 0.0D && motion * direction < top) {
                drive += direction * Math.min(engine.definition.engine.power * throttle, top - motion * direction);
            }
            engine.rpm = Math.max(idle, Math.min(limit, Math.abs(motion + drive) / perRpm));
        }
        motion += drive;
        double slowing = (drive == 0.0D ? 0.002D : 0.0D) + brakeVar.currentValue * 0.05D
                + (parkingBrakeVar.currentValue != 0.0D ? 0.1D : 0.0D);
        motion = motion > 0.0D ? Math.max(0.0D, motion - slowing) : Math.min(0.0D, motion + slowing);

        orientation.convertToAngles();
        double yaw = orientation.angles.y;
        if (rudderInputVar.currentValue != 0.0D && motion != 0.0D) {
            yaw -= Math.toDegrees(motion * Math.tan(Math.toRadians(rudderInputVar.currentValue)) / WHEELBASE);
            orientation.setToYaw(yaw);
        }
        Point3D forward = orientation.rotate(new Point3D(0.0D, 0.0D, 1.0D));
        position.x += forward.x * motion;
        position.z += forward.z * motion;

        boolean running = engines.stream().anyMatch(engine -> engine.running);
        if (running) {
            electricPower = Math.min(12.0D, electricPower + 0.01D);
        } else if (headLightVar.currentValue != 0.0D) {
            electricPower = Math.max(0.0D, electricPower - 0.001D);
        }
    }
}

// Stand-in for Immersive Vehicles' PartEngine (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.baseclasses.ComputedVariable;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

/** An engine: gears from its ratio list (reverse gears, then forward gear 1 on), rpm, temperature, running while its magneto is on. */
public class PartEngine extends APart {
    public final ComputedVariable currentGearVar = new ComputedVariable();
    public final ComputedVariable shiftUpVar = new ComputedVariable();
    public final ComputedVariable shiftDownVar = new ComputedVariable();
    public final ComputedVariable magnetoVar = new ComputedVariable();
    public final ComputedVariable hoursVar = new ComputedVariable();
    public final List<APart> linkedParts = new ArrayList<>();
    public final int forwardsGears;
    public final int reverseGears;
    public boolean running;
    public double rpm;
    public double temp = 20.0D;
    private int ticksSinceShift;

    public PartEngine(EntityVehicleF_Physics vehicleOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(vehicleOn, placementDefinition, definition);
        List<Float> ratios = definition.engine.gearRatios;
        forwardsGears = (int) ratios.stream().filter(r -> r > 0).count();
        reverseGears = (int) ratios.stream().filter(r -> r < 0).count();
    }

    public <T extends APart> void addLinkedPartsToList(List<T> list, Class<T> type) {
        for (APart part : linkedParts) {
            if (type.isInstance(part)) {
                list.add(type.cast(part));
            }
        }
    }

    /** Starts a stopped engine whose magneto is on, when it is whole, the battery holds and there is fuel. */
    public void autoStartEngine() {
        if (!running && magnetoVar.currentValue != 0 && !outOfHealth && vehicleOn.electricPower > 1.0D && vehicleOn.hasFuel()) {
            running = true;
            rpm = definition.engine.idleRPM;
        }
    }

    /** Ratio of the engaged gear; 0 in neutral. */
    public double gearRatio() {
        int gear = (int) currentGearVar.currentValue;
        int index = gear > 0 ? gear - 1 + reverseGears : gear + reverseGears;
        List<Float> ratios = definition.engine.gearRatios;
        return gear != 0 && index >= 0 && index < ratios.size() ? ratios.get(index) : 0.0D;
    }

    /** Highest rpm the engine turns: its rev limit, else its max. */
    public double limitRpm() {
        JSONPart.JSONPartEngine cfg = definition.engine;
        return cfg.revlimitRPM > 0 ? Math.min(cfg.revlimitRPM, cfg.maxRPM) : cfg.maxRPM;
    }

    @Override
    public void update() {
        super.update();
        JSONPart.JSONPartEngine cfg = definition.engine;
        int gear = (int) currentGearVar.currentValue;
        ticksSinceShift++;
        if (shiftUpVar.currentValue != 0) {
            gear = shift(gear, gear + 1);
            shiftUpVar.setTo(0, false);
        }
        if (shiftDownVar.currentValue != 0) {
            gear = shift(gear, gear - 1);
            shiftDownVar.setTo(0, false);
        }
        if (cfg.isAutomatic && running && gear >= 1 && ticksSinceShift >= cfg.shiftSpeed) {
            int index = gear - 1 + reverseGears;
            double up = cfg.upShiftRPM != null && index < cfg.upShiftRPM.size() ? cfg.upShiftRPM.get(index) : 0.8D * cfg.maxSafeRPM;
            double down = cfg.downShiftRPM != null && index < cfg.downShiftRPM.size() ? cfg.downShiftRPM.get(index) : 0.3D * cfg.maxSafeRPM;
            if (rpm > up && gear < forwardsGears) {
                gear = shift(gear, gear + 1);
            } else if (rpm < down && gear > 1) {
                gear = shift(gear, gear - 1);
            }
        }
        currentGearVar.setTo(gear, false);
        if (running && (magnetoVar.currentValue == 0 || outOfHealth || !vehicleOn.hasFuel())) {
            running = false;
        }
        if (running) {
            hoursVar.setTo(hoursVar.currentValue + 1.0D / 72000.0D, false);
            if (vehicleOn.needsFuel()) {
                vehicleOn.fuelTank.drain(cfg.fuelConsumption * rpm / cfg.maxRPM * vehicleOn.fuelUsageFactor(), true);
            }
        } else {
            rpm = Math.max(0.0D, rpm - 200.0D);
        }
        double target = running ? 20.0D + 100.0D * rpm / cfg.maxSafeRPM : 20.0D;
        temp += (target - temp) * 0.01D;
    }

    private int shift(int from, int to) {
        if (to > forwardsGears || to < -reverseGears) {
            return from;
        }
        ticksSinceShift = 0;
        return to;
    }
}

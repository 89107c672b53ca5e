/*
 * Checks that road conditions change how fast a zombie drives and that an Immersive Vehicles bus
 * has its lights switched for it. On a 700-block straight road, the mean speed is sampled on dry
 * road, on two replaced strips checked as ice and gravel, and then in rain and a thunderstorm.
 * Each sample is compared with the dry speed, except the storm, which is compared with rain. The
 * bus test drives a priority route and reads the headlight, strobe and turn-signal variables
 * across day, night and storm.
 */
package io.github.lanmenia.driver;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;

import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartEngine;
import minecrafttransportsimulator.entities.instances.PartGroundDevice;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;
import minecrafttransportsimulator.jsondefs.JSONVehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rain, storm, ice and loose surfaces slow the driver; headlights, turn signals and beacon. */
class ConditionsAndLightsTest {

    /** Mean car speed over 40 ticks once the car is past z = {@code from}. */
    private static double speedAfter(TestWorld w, EntityCarFuelBase car, double from) {
        // Waits up to 1000 ticks for the car to pass the given z, then averages blocks per tick
        // over 40 ticks; for example, 16 blocks in 40 ticks gives 0.4.
        assertTrue(Drive.until(w, 1000, () -> car.m_20189_() > from));
        double start = car.m_20189_();
        w.tick(40);
        return (car.m_20189_() - start) / 40;
    }

    @Test
    void weatherAndSurfacesSlowTheDriver(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.setPos(40, 64, 350); // the road up to z 500 is in loaded chunks
        Drive.route(w, "long", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 700.5));
        // Replaces the block under the road from z 100 to 299: the first hundred hold the ice
        // sample at 150 and the next hundred hold the gravel sample at 250.
        for (int z = 100; z < 300; z++) {
            w.level.m_7731_(new BlockPos(0, 63, z), (z < 200 ? Blocks.f_152499_ : Blocks.f_49994_).defaultBlockState(), 3);
        }
        EntityCarFuelBase car = w.car(0.5, 64, -2, 5000);
        Drive.start(w, w.zombie(2, 64, -2), car, "long");

        // Each sample starts 50 blocks into its strip, and at about 0.4 blocks per tick the 40
        // sampled ticks stay inside it.
        double dry = speedAfter(w, car, 50);
        double ice = speedAfter(w, car, 150);
        double loose = speedAfter(w, car, 250);
        // Rain starts only once the car is past z 350, beyond both strips, so the rain and storm
        // samples are taken on plain road.
        assertTrue(Drive.until(w, 1000, () -> car.m_20189_() > 350));
        w.level.setRaining(true);
        double rain = speedAfter(w, car, 420);
        w.level.setThundering(true);
        double storm = speedAfter(w, car, 490);
        assertTrue(ice < 0.7 * dry, "ice");
        assertTrue(loose < 0.92 * dry, "gravel");
        assertTrue(rain < 0.92 * dry, "rain");
        // The storm is held to a stricter bar against rain than rain is against dry road.
        assertTrue(storm < 0.95 * rain, "a storm is worse than rain");
    }

    /** An Immersive Vehicles bus (the Ultimate Car has no lights): engine, driver's seat, wheels, diesel. */
    private static BuilderEntityExisting bus(TestWorld w, double x, double z) {
        // Built from empty JSON definitions plus one automatic engine, a seat marked as
        // controller, one ground device and 5000 diesel; the returned wrapper is what the planner
        // picks as the vehicle.
        EntityVehicleF_Physics bus = new EntityVehicleF_Physics(WrapperWorld.getWrapperFor(w.level), new JSONVehicle(),
                new Point3D(x, Drive.Y, z));
        JSONPart engine = new JSONPart();
        engine.engine = new JSONPart.JSONPartEngine();
        engine.engine.isAutomatic = true;
        bus.addPart(new PartEngine(bus, new JSONPartDefinition(), engine));
        JSONPartDefinition driverSeat = new JSONPartDefinition();
        driverSeat.isController = true;
        bus.addPart(new PartSeat(bus, driverSeat, new JSONPart()));
        JSONPart wheel = new JSONPart();
        wheel.ground = new JSONPart.JSONPartGroundDevice();
        bus.addPart(new PartGroundDevice(bus, new JSONPartDefinition(), wheel));
        bus.fuelTank.fill("diesel", "minecraft", 5000, true);
        return WrapperWorld.getWrapperFor(w.level).spawnEntity(bus);
    }

    @Test
    void lightsSignalsAndBeacon(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // The route is stored again with priority set, which the beacon check below depends on.
        RouteStore.get(w.level).put(Drive.route(w, "avenue", RouteMode.ONE_WAY,
                node(0.5, 0.5), node(0.5, 70.5), node(-40.5, 70.5)).withPriority(true));
        BuilderEntityExisting entity = bus(w, 0.5, -2);
        EntityVehicleF_Physics bus = entity.entity;
        Drive.start(w, w.zombie(2, 64, -2), entity, "avenue");
        // After the bus passes z 5, a further 5 ticks let the light variables settle before they
        // are read.
        assertTrue(Drive.until(w, 300, () -> entity.m_20189_() > 5), "drives");
        w.tick(5);
        assertEquals(0, bus.headLightVar.currentValue, "no headlights by day");
        assertEquals(1, bus.strobeLightVar.currentValue, "beacon on a priority route");
        assertEquals(0, bus.rightTurnLightVar.currentValue + bus.leftTurnLightVar.currentValue, "no signal on the straight");

        // Day time 14000 is night, and 1000 is back in daytime; each switch gets 5 ticks before
        // the check.
        w.level.setDayTime(14000);
        w.tick(5);
        assertEquals(1, bus.headLightVar.currentValue, "headlights at night");
        w.level.setDayTime(1000);
        w.tick(5);
        assertEquals(0, bus.headLightVar.currentValue);
        w.level.setRaining(true);
        w.level.setThundering(true);
        // The storm check waits 25 ticks rather than 5.
        w.tick(25);
        assertEquals(1, bus.headLightVar.currentValue, "headlights in a storm");

        // The route turns at (0.5, 70.5) toward -x; the right signal must come while the bus is
        // still short of z 69 with yaw near 0, ahead of the turn.
        assertTrue(Drive.until(w, 400, () -> bus.rightTurnLightVar.currentValue == 1), "signals right");
        assertTrue(entity.m_20189_() < 69 && Math.abs(entity.m_146908_()) < 1, "before the turn, still heading straight");
        assertEquals(0, bus.leftTurnLightVar.currentValue);
    }
}

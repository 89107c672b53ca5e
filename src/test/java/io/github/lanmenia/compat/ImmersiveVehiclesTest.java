/*
 * Builds Immersive Vehicles vehicles from parts, spawns them in a TestWorld and has a mob drive
 * them along routes through the Drive helpers. Each test ticks the world and reads the vehicle's
 * control variables. vehicle, spawn and seat are shared setup: vehicle gives one engine, one wheel
 * and two seats, and the seat with isController true is the driver's seat. The tests cover a full
 * drive with gear changes, indicator, lights and handbrake, start refusals and their messages,
 * refuelling at a pump, stopping for a mob in the road, a player taking the wheel, and the chunk
 * ticket held for a riding mob.
 */
package io.github.lanmenia.compat;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.Pump;
import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;

import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.WrapperEntity;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An Immersive Vehicles vehicle driven by a mob, and the chunk guard for seated mobs. */
class ImmersiveVehiclesTest {
    /**
     * Registered once, when the class loads, under mts:diesel, so the pump in
     * refuelsAtTheFuelStopPump holds the same fluid the tanks are filled with by the names diesel
     * and mts.
     */
    static final Fluid DIESEL = BuiltInRegistries.f_257020_.register(new ResourceLocation("mts", "diesel"), new Fluid());

    /** A vehicle with a manual-gearbox diesel engine, a wheel, a driver's seat and a passenger seat. */
    static EntityVehicleF_Physics vehicle(TestWorld w, double x, double z, int fuel) {
        EntityVehicleF_Physics v = new EntityVehicleF_Physics(WrapperWorld.getWrapperFor(w.level), new JSONVehicle(), new Point3D(x, 64, z));
        JSONPart engine = new JSONPart();
        engine.engine = new JSONPart.JSONPartEngine();
        v.addPart(new PartEngine(v, new JSONPartDefinition(), engine));
        JSONPart wheel = new JSONPart();
        wheel.ground = new JSONPart.JSONPartGroundDevice();
        v.addPart(new PartGroundDevice(v, new JSONPartDefinition(), wheel));
        JSONPartDefinition driverSeat = new JSONPartDefinition();
        // seat() tells the two seats apart by this flag alone.
        driverSeat.isController = true;
        v.addPart(new PartSeat(v, driverSeat, new JSONPart()));
        v.addPart(new PartSeat(v, new JSONPartDefinition(), new JSONPart()));
        // With fuel 0 the tank stays empty, which readinessProblemsRefuseTheStart relies on for
        // its first refusal.
        if (fuel > 0) v.fuelTank.fill("diesel", "mts", fuel, true);
        return v;
    }

    static BuilderEntityExisting spawn(TestWorld w, EntityVehicleF_Physics v) {
        return WrapperWorld.getWrapperFor(w.level).spawnEntity(v);
    }

    static PartSeat seat(EntityVehicleF_Physics v, boolean controller) {
        // Takes the first seat part whose isController matches the argument; orElseThrow fails the
        // test if there is none.
        return (PartSeat) v.parts.stream().filter(p -> p instanceof PartSeat s && s.placementDefinition.isController == controller).findFirst().orElseThrow();
    }

    @Test
    void vehicleIsDrivenShiftingUpWithLightsAndParksOnTheHandbrake(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.driverVariety.set(false);
        LanmeNiaConfig.SERVER.parkWithHandbrake.set(true);
        // Day time 14000 falls in the Minecraft night, so the drive runs in the dark and the end
        // can check that the headlights are off once parked.
        w.level.setDayTime(14000);
        // The route runs along z to (0.5, 80.5) and then along +x to (60.5, 80.5). When travelling
        // toward +z, +x lies on the left, hence the left indicator checked below.
        Drive.route(w, "avenue", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5), node(0.5, 80.5), node(30.5, 80.5), node(60.5, 80.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 2000);
        // The handbrake starts on, so the drive has to release it to move and set it again when
        // parking.
        v.parkingBrakeVar.setTo(1, false);
        PartEngine engine = v.engines.get(0);
        Drive.start(w, zombie, spawn(w, v), "avenue");

        double topGear = 0;
        boolean signalled = false;
        // Runs up to 3000 ticks and stops early once the session is gone; topGear keeps the
        // highest gear seen and signalled keeps whether any tick had the left indicator on.
        for (int i = 0; i < 3000 && Drive.session(zombie) != null; i++) {
            w.tick(1);
            topGear = Math.max(topGear, engine.currentGearVar.currentValue);
            signalled |= v.leftTurnLightVar.currentValue == 1;
            // Whenever the driver's seat has a rider, it must be the zombie's wrapper.
            if (seat(v, true).rider != null) assertEquals(WrapperEntity.getWrapperFor(zombie), seat(v, true).rider);
        }
        assertNull(Drive.session(zombie), "the drive ended");
        assertEquals(60.5, v.position.x, 3.0, "arrived at the east end");
        assertEquals(80.5, v.position.z, 2.0, "arrived at the east end");
        assertTrue(engine.running && engine.magnetoVar.currentValue == 1, "the engine was started");
        assertTrue(topGear >= 3, "the manual gearbox was shifted up: " + topGear);
        assertTrue(signalled, "left indicator before the turn");
        assertEquals(0, v.headLightVar.currentValue, "lights off once parked");
        assertEquals(1, v.parkingBrakeVar.currentValue, "parked on the handbrake");
        assertEquals(0, v.throttleVar.currentValue);
        assertTrue(v.fuelTank.getFluidLevel() < 2000, "fuel was burnt");
    }

    @Test
    void withoutAutoShiftOnlyTheRevLimiterShiftsUp(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.driverVariety.set(false);
        // With auto-shift off, the drive below must top out at gear 2, which the test takes as
        // first gear held to the rev limiter and then one upshift.
        LanmeNiaConfig.SERVER.autoShiftManualGearboxes.set(false);
        Drive.route(w, "avenue", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5), node(0.5, 80.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 2000);
        Drive.start(w, zombie, spawn(w, v), "avenue");
        double topGear = 0;
        for (int i = 0; i < 3000 && Drive.session(zombie) != null; i++) {
            w.tick(1);
            topGear = Math.max(topGear, v.engines.get(0).currentGearVar.currentValue);
        }
        assertEquals(80.5, v.position.z, 3.0, "arrived");
        assertEquals(2, topGear, "first gear held to the limiter, then one upshift");
    }

    @Test
    void readinessProblemsRefuseTheStart(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "avenue", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        // The vehicle starts dry. Each later step removes the last problem and retries with the
        // START action, so the refusals come in order: fuel, a flat battery at electricPower 1,
        // the engine's health, then the vehicle's.
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 0);
        Drive.start(w, zombie, spawn(w, v), "avenue");
        assertEquals("vehicle has no fuel.", w.lastChat());
        v.fuelTank.fill("diesel", "mts", 500, true);
        v.electricPower = 1;
        Drive.press(Action.START, "");
        assertEquals("The battery of vehicle is flat.", w.lastChat());
        // At 12 the battery check passes, letting the engine check be reached.
        v.electricPower = 12;
        v.engines.get(0).outOfHealth = true;
        Drive.press(Action.START, "");
        assertEquals("The engine of vehicle is broken.", w.lastChat());
        v.outOfHealth = true;
        Drive.press(Action.START, "");
        assertEquals("vehicle is too badly damaged to drive.", w.lastChat());
        assertNull(Drive.session(zombie));

        // A creative vehicle needs no fuel; an aircraft is not driven at all.
        EntityVehicleF_Physics creative = vehicle(w, 6.5, -3, 0);
        // isCreative lets this dry vehicle start, as the driving message shows.
        creative.isCreative = true;
        Drive.start(w, zombie, spawn(w, creative), "avenue");
        assertTrue(w.lastChat().endsWith("is driving route avenue."), w.lastChat());
        JSONVehicle plane = new JSONVehicle();
        // An aircraft definition is refused as soon as the player interacts with it, with the
        // cannot-drive message.
        plane.motorized.isAircraft = true;
        w.player.interactOn(spawn(w, new EntityVehicleF_Physics(WrapperWorld.getWrapperFor(w.level), plane, new Point3D(20, 64, 0))),
                InteractionHand.MAIN_HAND);
        assertTrue(w.lastChat().endsWith("cannot drive and cannot be driven."), w.lastChat());
    }

    @Test
    void refuelsAtTheFuelStopPump(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // The fuel stop is at z = 20.5 and the pump at block (3, 64, 20) beside it.
        Drive.route(w, "pumps", RouteMode.ONE_WAY, node(0.5, 0.5),
                UltimateCarTest.stop(0.5, 20.5, NodeKind.FUEL_STOP, null), node(0.5, 40.5));
        Pump.Tank pump = Pump.place(w.level, new BlockPos(3, 64, 20), DIESEL, 20000);
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 300);
        Drive.start(w, zombie, spawn(w, v), "pumps");
        assertTrue(Drive.until(w, 3000, () -> Drive.session(zombie) == null), "the drive ended");
        assertEquals(40.5, v.position.z, 3.0, "drove on after fuelling");
        // From a start of 300, a level above 9700 means more than 9400 came in. The pump, starting
        // at 20000, must be down to 10600 or less.
        assertTrue(v.fuelTank.getFluidLevel() > 9700, "filled up: " + v.fuelTank.getFluidLevel());
        assertTrue(pump.stack.getAmount() <= 20000 - 9400, "from the pump: " + pump.stack.getAmount());
        assertEquals("mts", v.fuelTank.getFluidMod());
    }

    @Test
    void brakesAndHornsAtAMobInTheRoad(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "blocked", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        // A villager stands in the lane at z = 16.5, between the start and the end at z = 40.5.
        PathfinderMob standing = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 0.5, 64, 16.5);
        standing.m_21557_(true);
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 2000);
        Drive.start(w, zombie, spawn(w, v), "blocked");
        boolean horn = false;
        for (int i = 0; i < 300; i++) {
            w.tick(1);
            horn |= v.hornVar.currentValue == 1;
        }
        // The vehicle must stand still before z = 15.0, more than 1.5 short of the villager.
        assertTrue(v.position.z < 16.5 - 1.5 && v.motion == 0, "held short of the mob: " + v.position.z);
        assertEquals(1, v.brakeVar.currentValue, "on the brake");
        assertTrue(horn, "the horn sounded");
        // The horn is back at 0 after 300 ticks, so it sounded and stopped rather than staying on.
        assertEquals(0, v.hornVar.currentValue, "a honk, not a held horn");
    }

    @Test
    void aPlayerTakingTheDriversSeatTakesOver(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "avenue", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5), node(0.5, 80.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityVehicleF_Physics v = vehicle(w, 0.5, -3, 2000);
        Drive.start(w, zombie, spawn(w, v), "avenue");
        // Waiting for real movement makes the handover below happen mid-drive.
        assertTrue(Drive.until(w, 300, () -> v.motion > 0.1), "driving");

        // The zombie leaves the driver's seat and the player takes it. One tick later the session
        // is gone, and the chat names the zombie by its translation key.
        seat(v, true).removeRider();
        assertTrue(seat(v, true).setRider(WrapperEntity.getWrapperFor(w.player), true));
        w.tick(1);
        assertNull(Drive.session(zombie));
        assertEquals("A player took the wheel from entity.minecraft.zombie.", w.lastChat());
        assertEquals(WrapperEntity.getWrapperFor(w.player), seat(v, true).rider);
    }

    @Test
    void chunkGuardHoldsSeatedMobsChunksAndSetsThemDownWhenUnsimulated(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // The player stands by the far route, at x = 1010.5, while the drive starts.
        w.player.setPos(1010.5, 64, 0.5);
        Drive.route(w, "far", RouteMode.ONE_WAY, node(1000.5, 0.5), node(1000.5, 60.5), node(1000.5, 120.5));
        PathfinderMob zombie = w.zombie(1002, 64, -3);
        EntityVehicleF_Physics v = vehicle(w, 1000.5, -3, 2000);
        Drive.start(w, zombie, spawn(w, v), "far");
        assertTrue(Drive.until(w, 300, () -> v.motion > 0.1), "driving");
        w.tick(10);
        // A chunk ticket whose type is named lanmenia_rider must exist while the mob drives.
        assertTrue(w.level.m_7726_().tickets().keySet().stream().anyMatch(t -> t.type().name().equals("lanmenia_rider")),
                "the rider's chunk is held");

        // Moving the player about 1000 blocks away leaves the vehicle unsimulated; within 10 ticks
        // the drive is stopped and the driver's seat has no rider.
        w.player.setPos(0.5, 64, 0.5);
        w.tick(10);
        assertNull(Drive.session(zombie), "the drive was stopped");
        assertNull(seat(v, true).rider, "the mob was set down");
        assertFalse(zombie.m_20159_());
    }
}

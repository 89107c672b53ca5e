/*
 * Covers two behaviours. A physics vehicle with an engine, full throttle and half brake joins the
 * level with no session, and both controls must be zeroed after exactly 40 ticks. A signal circuit
 * built by command is then followed through game time by the colour of its dust particles, and
 * nothing may be drawn once no player is near.
 */
package io.github.lanmenia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;

import java.nio.file.Path;
import java.util.List;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartEngine;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;
import minecrafttransportsimulator.jsondefs.JSONVehicle;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Abandoned controls and the signal display. */
class WorldHelpersTest {

    @Test
    void abandonedControlsAreReleased(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        WrapperWorld world = WrapperWorld.getWrapperFor(w.level);
        EntityVehicleF_Physics bus = new EntityVehicleF_Physics(world, new JSONVehicle(), new Point3D(10, 64, 10));
        JSONPart engine = new JSONPart();
        engine.engine = new JSONPart.JSONPartEngine();
        bus.addPart(new PartEngine(bus, new JSONPartDefinition(), engine));
        bus.throttleVar.setTo(1, false);
        bus.brakeVar.setTo(0.5, false);
        world.spawnEntity(bus); // joins the level with no session

        // Throttle is still 1 after 39 ticks and 0 after the 40th, which pins the release to
        // exactly 40 ticks.
        w.tick(39);
        assertEquals(1, bus.throttleVar.currentValue);
        w.tick(1);
        assertEquals(0, bus.throttleVar.currentValue);
        assertEquals(0, bus.brakeVar.currentValue);
    }

    @Test
    void timedLightsShowTheirColour(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.setPos(0, 64, 0);
        // A loop with a phase A light, crossed by a route with a phase B light beside it.
        w.host.runCommand(w.player, "/lanmenia route testcircuit sig");

        w.tick(10); // game time 10: A green, B red
        assertEquals(List.of("green", "red"), colours(w.level));
        // Every particle must sit at y 66.6 and within a block of z -12.5.
        assertTrue(w.level.particles.stream().allMatch(p -> Math.abs(p.y() - 66.6) < 1e-9 && Math.abs(p.z() + 12.5) < 1.0),
                "dust above the lights");
        w.level.particles.clear();
        // Game time 19: no dust, so the lights are not drawn on every tick.
        w.tick(9);
        assertEquals(List.of(), colours(w.level));
        // Runs up to game time 399; the dust from those ticks is cleared so only tick 400's
        // remains.
        w.tick(380);
        w.level.particles.clear();
        w.tick(1); // game time 400: the second half of the 40 s cycle
        // The phases have swapped: A red, B green.
        assertEquals(List.of("red", "green"), colours(w.level));

        w.level.particles.clear();
        w.player.setPos(200, 64, 0); // nobody near
        // Ten ticks that reach game time 410 draw nothing with the player 200 blocks away.
        w.tick(10);
        assertEquals(List.of(), colours(w.level));
    }

    private static List<String> colours(ServerLevel level) {
        // Dust with a green channel above 0.5 counts as green; all other dust counts as red.
        return level.particles.stream().map(p -> ((DustParticleOptions) p.particle()).color().y() > 0.5F ? "green" : "red")
                .toList();
    }
}

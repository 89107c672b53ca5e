package io.github.lanmenia.compat;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;
import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import java.nio.file.Path;
import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.RepeatedTest;
import org.junit.jupiter.api.io.TempDir;

class T6ProbeTest {
    @RepeatedTest(60)
    void probe(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        UltimateCarTest.route(w, "bus", new double[][] {{0.5, 0.5}, {0.5, 15.5}, {0.5, 30.5}, {0.5, 45.5}},
                UltimateCarTest.stop(0.5, 15.5, NodeKind.BUS_STOP, "Mill"), UltimateCarTest.stop(0.5, 30.5, NodeKind.BUS_STOP, "Bridge"));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityCarFuelBase car = w.car(0.5, 64, -3, 1000);
        PathfinderMob first = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 3.5, 64, 15.5);
        first.m_21557_(true);
        PathfinderMob second = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), -2.5, 64, 15.5);
        second.m_21557_(true);
        io.github.lanmenia.config.LanmeNiaConfig.SERVER.debug.set(true);
        UltimateCarTest.start(w, zombie, car, "bus");
        System.out.println("=== RUN");
        String last = "";
        for (int i = 0; i < 600 && UltimateCarTest.session(zombie).isPresent(); i++) {
            w.tick(1);
            var s = UltimateCarTest.session(zombie).orElse(null);
            String line = s == null ? "" : s.state() + " " + s.progress() + " pass=" + car.m_20197_().size() + " n=" + s.passengerCount();
            if (!line.equals(last)) System.out.println(i + " " + line + " z=" + car.m_20189_() + " v=" + car.getSpeed());
            last = line;
        }
        System.out.println("END villager z=" + first.m_20189_() + " " + second.m_20189_());
    }
}

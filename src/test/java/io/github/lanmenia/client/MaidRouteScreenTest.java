/*
 * Checks the maid driving task's config screen against the route store and the task data it
 * writes. The test stores six routes, sets a maid's owner and driving task, opens her config
 * screen, then picks a route, moves to a destination, moves the speed slider and clears the route.
 * Each time it reads the stored MaidDriveSettings back through TaskDriving.settings, and checks
 * the screen text alongside so what is shown matches what was kept.
 */
package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.click;
import static io.github.lanmenia.client.Screens.screen;
import static io.github.lanmenia.client.Screens.shows;
import static io.github.lanmenia.client.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.client.screen.MaidRouteScreen;
import io.github.lanmenia.compat.touhoulittlemaid.MaidDriveSettings;
import io.github.lanmenia.compat.touhoulittlemaid.TaskDriving;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driving task's config screen, opened from the maid's GUI, stores route, destination and speed in her task data. */
class MaidRouteScreenTest {

    @Test
    void choicesAreKeptInTheMaidsTaskData(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        RouteStore store = RouteStore.get(w.level);
        store.put(Route.empty("alpha", w.level.m_46472_()).plus(RouteNode.of(new Vec3(0, 64, 0))).plus(RouteNode.of(new Vec3(0, 64, 9))));
        // Quay, at the first node, is no destination: no leg leads to it.
        store.put(Route.empty("beta", w.level.m_46472_())
                .plus(RouteNode.of(new Vec3(5, 64, 0)).withKind(NodeKind.BUS_STOP).withLabel(Optional.of("Quay")))
                .plus(RouteNode.of(new Vec3(5, 64, 9)).withKind(NodeKind.BUS_STOP).withLabel(Optional.of("Market"))));
        // Six routes fill the list down to the destination button.
        for (String name : List.of("delta", "epsilon", "gamma", "zeta")) {
            // One node each is enough for a route to appear in the list.
            store.put(Route.empty(name, w.level.m_46472_()).plus(RouteNode.of(new Vec3(9, 64, 0))));
        }
        EntityMaid maid = w.spawn(new EntityMaid(w.level), 2, 64, 2);
        // Ownership and the driving task are set before openTaskConfigGui, which then opens the
        // driving screen for this player.
        maid.setOwnerUUID(w.player.m_20148_());
        maid.setTask(TaskManager.get().getTask(TaskDriving.UID).orElseThrow());

        maid.openTaskConfigGui(w.player);
        assertInstanceOf(MaidRouteScreen.class, screen());
        assertTrue(shows("Driving route") && shows("Pick a route:") && shows("alpha") && shows("Speed: 100%"));
        // With no route picked yet, the No route button's f_93623_ flag reads false.
        assertFalse(widget("No route").f_93623_);

        click("beta");
        // One press moves from whole route to Market, beta's only reachable stop.
        click("Destination: whole route");
        // The slider sends its value when released: its left end is 10%.
        AbstractWidget slider = screen().children().stream().filter(AbstractSliderButton.class::isInstance).findFirst().orElseThrow();
        // One pixel in from the left edge is the slider's low end, 10%.
        Screens.clickAt(slider.getX() + 1, slider.getY() + 1);
        // Route name, speed percent and destination, matching the three values the screen now
        // shows.
        assertEquals(new MaidDriveSettings("beta", 10, "Market"), TaskDriving.settings(maid));
        assertTrue(shows("\u2713 beta") && shows("Destination: Market") && shows("Speed: 10%"));

        click("No route");
        // No route clears both names but keeps the speed at 10.
        assertEquals(new MaidDriveSettings("", 10, ""), TaskDriving.settings(maid));
        // The check mark leaves beta, and alpha is still listed.
        assertTrue(shows("alpha") && !shows("\u2713 beta"));
    }
}

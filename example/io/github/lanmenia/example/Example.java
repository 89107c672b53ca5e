package io.github.lanmenia.example;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the host's part, and no more: Forge loads LanmeNia (through {@link ModHost}), a server starts
 * with a flat world, and a player does what a player would: creates a route on the planner screen,
 * places its nodes, picks a maid as driver and an Ultimate Car as vehicle, and presses Start. The
 * server then ticks while the maid walks to the car, gets in and drives the route.
 */
public final class Example {
    /**
     * The ground layer. Everything stands at FLOOR_Y + 1, the first air block above it.
     */
    private static final int FLOOR_Y = 63;
    /**
     * 2400 ticks, which is two minutes at 20 ticks a second. The drive is given up after that.
     */
    private static final int TIME_LIMIT = 20 * 120;

    private Example() {}

    public static void main(String[] args) throws Exception {
        ModHost host = ModHost.load("touhou_little_maid", "car", "mts");
        MinecraftServer server = host.startServer(Files.createTempDirectory("lanmenia-example"));
        ServerLevel level = server.m_129783_();

        // A flat world: one layer of a plain block, the player standing on it with the route planner.
        Block ground = new Block(BlockBehaviour.Properties.m_284310_());
        // An 81 by 33 floor, from x -16 to 64 and z -16 to 16. It covers both spawn points and
        // every node placed below, the last of which is at x = 48.
        for (int x = -16; x <= 64; x++) {
            for (int z = -16; z <= 16; z++) level.m_7731_(new BlockPos(x, FLOOR_Y, z), ground.defaultBlockState(), 3);
        }
        ServerPlayer player = host.login("Steve");
        player.setPos(0, FLOOR_Y + 1, -3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ROUTE_PLANNER.get()));

        // The driver: Steve's maid, named with a name tag. The vehicle: an Ultimate Car with fuel in its tank.
        EntityMaid maid = spawn(level, new EntityMaid(level), -8, 6);
        maid.setOwnerUUID(player.m_20148_());
        maid.setCustomName(Component.m_237113_("Sakuya"));
        Fluid bioDiesel = new Fluid();
        EntityCarFuelBase car = spawn(level, new EntityCarFuelBase(level), 5, 0);
        car.setCustomName(Component.m_237113_("Red Car"));
        car.validFuels.add(bioDiesel);
        // 2000 is two buckets in Forge's millibucket units. The fluid is listed in validFuels
        // before the fill, and the fill uses the same Fluid instance.
        car.fill(new FluidStack(bioDiesel, 2000), IFluidHandler.FluidAction.EXECUTE);
        Chat chat = new Chat(player);

        // Use the planner in the air: the planner screen opens; type a name and press Create.
        player.useItem(InteractionHand.MAIN_HAND);
        Screen screen = Minecraft.getInstance().f_91080_;
        // The name box is the first EditBox among the screen's children. orElseThrow ends the
        // example if the screen has none.
        EditBox nameBox = (EditBox) screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        click(screen, nameBox);
        "high_street".chars().forEach(c -> screen.charTyped((char) c, 0));
        click(screen, button("Create"));
        // Escape goes to whatever screen is open after Create, not to the saved screen reference.
        Minecraft.getInstance().f_91080_.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);

        // Place nodes eastwards (yaw -90 faces +X) by using the planner on the ground.
        player.setYRot(-90);
        // Four nodes, at x = 12, 24, 36 and 48. Each is used from two blocks west of it at z = -2,
        // so the player faces it along +X.
        for (int x = 12; x <= 48; x += 12) {
            player.setPos(x - 2, FLOOR_Y + 1, -2);
            player.useItemOn(new BlockPos(x, FLOOR_Y, 0), Direction.UP, InteractionHand.MAIN_HAND);
        }
        chat.print();

        // Right-click the maid, then the car; then open the planner again and press Start.
        player.setPos(0, FLOOR_Y + 1, -3);
        player.interactOn(maid, InteractionHand.MAIN_HAND);
        player.interactOn(car, InteractionHand.MAIN_HAND);
        player.useItem(InteractionHand.MAIN_HAND);
        click(Minecraft.getInstance().f_91080_, button("Start"));
        chat.print();

        // No session means Start did not begin a drive. The loop is then skipped, and the end
        // message says so.
        DriverController session = DriverManager.get().session(maid.m_20148_()).orElse(null);
        for (int tick = 1; session != null && tick <= TIME_LIMIT; tick++) {
            server.tick();
            chat.print();
            // One status line a second (every 20 ticks), plus one on the tick the drive finishes.
            // tick / 20 is whole seconds, so tick 40 prints 2s.
            if (tick % 20 == 0 || session.isFinished()) {
                System.out.printf("[%3ds] maid %-19s at %s  car at %s, fuel %d%n", tick / 20, session.state(),
                        pos(maid), pos(car), car.getFuelAmount());
            }
            if (session.isFinished()) break;
        }
        System.out.println(session == null ? "The drive did not start." : session.isFinished()
                ? "The drive ended: " + session.state() : "Time limit reached in state " + session.state());
        host.stopServer();
    }

    private static <T extends Entity> T spawn(ServerLevel level, T entity, double x, double z) {
        // +0.5 puts the entity in the middle of block (x, z) rather than on its corner: spawning
        // at -8, 6 stands it at (-7.5, 64, 6.5).
        entity.setPos(x + 0.5, FLOOR_Y + 1, z + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The open screen's widget with this label. */
    private static AbstractWidget button(String label) {
        return Minecraft.getInstance().f_91080_.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** A left click in the middle of the widget, as the mouse would. */
    private static void click(Screen screen, AbstractWidget widget) {
        // Dividing by 2.0 keeps the half pixel: a 75-wide widget at x = 10 is clicked at 47.5.
        double x = widget.getX() + widget.getWidth() / 2.0, y = widget.getY() + widget.getHeight() / 2.0;
        // Button 0 is the left button. Press and release go to the same point, as a real click
        // does.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    private static String pos(Entity entity) {
        var p = entity.m_20182_();
        return String.format("(%.1f, %.1f, %.1f)", p.f_82479_, p.f_82480_, p.f_82481_);
    }

    /** Prints the chat messages the player received since the last print, as text. */
    private static final class Chat {
        private final List<Component> messages;
        private int printed;

        Chat(ServerPlayer player) {
            this.messages = player.messages;
        }

        /**
         * printed counts the messages already shown, so each call prints only those added since.
         * It never goes back.
         */
        void print() {
            for (; printed < messages.size(); printed++) System.out.println("[chat] " + messages.get(printed).getString());
        }
    }
}

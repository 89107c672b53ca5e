/*
 * Builds the shared fixture for the tests: loads the mod host with three other mods, starts a
 * server in the given folder, puts every value of both config specs back to its default, then logs
 * in a player holding a route planner. Tests then spawn mobs and cars through the helpers, advance
 * time with tick, and read what the player was told through chat and lastChat. The three entity
 * types are registered once, when the class is first loaded, before any TestWorld exists.
 */
package io.github.lanmenia;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.config.LanmeNiaClientConfig;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.example.ModHost;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * One loaded mod (with the three other mods listed), a fresh server in a temporary folder, and one
 * player holding the route planner. Test mobs: zombies and wolves are in the test data's
 * {@code #lanmenia:allowed_drivers}; villagers are the ambient driver type.
 */
public final class TestWorld {
    /**
     * Each is registered under the minecraft namespace with the name given, as minecraft:zombie,
     * minecraft:wolf and minecraft:villager.
     */
    public static final EntityType<PathfinderMob> ZOMBIE = type("zombie");
    public static final EntityType<TamableAnimal> WOLF = type("wolf");
    public static final EntityType<PathfinderMob> VILLAGER = type("villager");
    /** The cars' fuel. */
    public static final Fluid BIO_DIESEL = new Fluid();

    public final ModHost host;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public TestWorld(Path folder) {
        host = ModHost.load("touhou_little_maid", "car", "mts");
        server = host.startServer(folder);
        // The specs are static, so values changed by an earlier TestWorld in the same run are put
        // back here before the player joins.
        resetConfig(LanmeNiaConfig.SPEC);
        resetConfig(LanmeNiaClientConfig.SPEC);
        level = server.m_129783_();
        player = host.login("Steve");
        // Replaces whatever is in the main hand; planner reads this same slot back.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ROUTE_PLANNER.get()));
    }

    private static <T extends Entity> EntityType<T> type(String name) {
        // All three types share the creature category and a 0.6 by 1.95 box; T is not checked, so
        // the declaring field decides how the type is used.
        EntityType<T> type = new EntityType<>(MobCategory.CREATURE, 0.6F, 1.95F);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void resetConfig(ForgeConfigSpec spec) {
        // The cast lets each value take its own default back through set, so the type always
        // matches.
        for (ForgeConfigSpec.ConfigValue<?> value : spec.values()) {
            ((ForgeConfigSpec.ConfigValue<Object>) value).set(value.getDefault());
        }
    }

    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        // The position is set before addFreshEntity, so the entity enters the level at x, y, z;
        // the same instance is returned for chaining.
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A tagged driver mob. */
    public PathfinderMob zombie(double x, double y, double z) {
        return spawn(new PathfinderMob(ZOMBIE, level), x, y, z);
    }

    /** An Ultimate Car with {@code fuel} units of its fuel. */
    public EntityCarFuelBase car(double x, double y, double z, int fuel) {
        EntityCarFuelBase car = spawn(new EntityCarFuelBase(level), x, y, z);
        // The fuel is listed first, so the EXECUTE fill right after is for a fuel this car takes.
        car.validFuels.add(BIO_DIESEL);
        car.fill(new FluidStack(BIO_DIESEL, fuel), IFluidHandler.FluidAction.EXECUTE);
        return car;
    }

    public ItemStack planner() {
        return player.m_21120_(InteractionHand.MAIN_HAND);
    }

    public void tick(int ticks) {
        // Each step is one whole server tick; zero or a negative count does nothing.
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** The chat the player was sent, as text. */
    public List<String> chat() {
        // Each message becomes its plain string in the order sent, so styling is dropped.
        return player.messages.stream().map(Component::getString).toList();
    }

    public String lastChat() {
        List<String> chat = chat();
        // Gives an empty string instead of throwing when nothing was sent.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}

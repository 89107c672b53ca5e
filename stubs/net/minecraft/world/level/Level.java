// Stand-in for Minecraft's Level (the host; no registry serves it): a flat world of blocks in a map, its entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));

    /** A sound the real host would play: kept so a test can read it. */
    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    // ---- blocks ----

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Flags as the real host: 1 tells the neighbours. A new block with a block entity gets a new one. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (state.m_60713_(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!old.m_60713_(state.m_60734_())) {
            blockEntities.remove(pos);
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                if (blockEntity != null) blockEntities.put(pos, blockEntity);
            }
        }
        if ((flags & 1) != 0) m_46672_(pos, state.m_60734_());
        // Always true here; Minecraft's setBlock gives false when the state is unchanged or the
        // position lies outside the build height.
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Nothing in the stand-in world reacts to a neighbour change. */
    public void m_46672_(BlockPos pos, Block block) { }

    /** Whether any of the six neighbours sends a redstone signal into {@code pos}. */
    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            // Reads only the neighbour's own signal; Minecraft also counts power that a solid
            // neighbour conducts from blocks beyond it.
            if (m_8055_(neighbour).getSignal(this, neighbour, direction) > 0) return true;
        }
        return false;
    }

    /**
     * Every position counts as loaded here; Minecraft gives false for unloaded chunks and for
     * positions outside the build height.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    /** No block at or above {@code pos} in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos at : blocks.keySet()) {
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY()) return false;
        }
        return true;
    }

    /** Sky light only (no lighting engine): 15 under open sky by day, 4 by night, 0 under a roof. */
    public int m_46803_(BlockPos pos) {
        return canSeeSky(pos) ? (m_46461_() ? 15 : 4) : 0;
    }

    /** The first non-air block a ray from the context's start to its end meets. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(from.f_82479_, x, dx), tMaxY = boundary(from.f_82480_, y, dy), tMaxZ = boundary(from.f_82481_, z, dz);
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any stored block stops the ray as a full cube; Minecraft tests each block's
            // collision shape instead.
            if (blocks.containsKey(pos)) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), pos);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
            }
        }
        return BlockHitResult.miss(to);
    }

    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (cell - start) / delta;
        return Double.MAX_VALUE;
    }

    // ---- time and weather ----

    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /**
     * Day is the first half of each 24000-tick cycle here; Minecraft derives it from sky
     * darkening, which rain and thunder also raise.
     */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 12000L; }

    public void setRaining(boolean raining) { this.raining = raining; }

    public boolean m_46470_() { return thundering; }

    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /**
     * Biomes play no part here; Minecraft also requires the biome at that spot to have rain.
     */
    public boolean m_46758_(BlockPos pos) { return raining && canSeeSky(pos); }

    // ---- entities ----

    /** Adds an entity unless a listener of Forge's EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public Entity m_6815_(int id) { return entities.get(id); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.m_213877_() && entity.m_20191_().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : m_6249_(null, box, type::isInstance)) {
            if (filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public boolean m_45914_(double x, double y, double z, double distance) {
        for (Player player : m_6907_()) {
            if (player.m_6084_() && player.m_20238_(new Vec3(x, y, z)) < distance * distance) return true;
        }
        return false;
    }

    // ---- sounds ----

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    // ---- ticking ----

    /** One game tick: time moves on, then every entity (riders after what they ride) and block-entity ticker runs. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.m_213877_() || entity.m_20159_()) continue;
            entity.tick();
            tickPassengers(entity);
        }
        for (Map.Entry<BlockPos, BlockEntity> entry : List.copyOf(blockEntities.entrySet())) {
            BlockState state = m_8055_(entry.getKey());
            if (!(state.m_60734_() instanceof EntityBlock block)) continue;
            tickBlockEntity(block, state, entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockPos pos, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, pos, state, blockEntity);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.m_20197_()) {
            if (passenger.m_213877_()) continue;
            passenger.tick();
            vehicle.positionRider(passenger);
            tickPassengers(passenger);
        }
    }
}

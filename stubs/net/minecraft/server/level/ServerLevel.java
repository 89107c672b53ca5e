// Stand-in for Minecraft's ServerLevel (the host; no registry serves it): a server's level with its saved data, chunk tickets and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** Particles the real host would send to the players: kept so a test can read them. */
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {}

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        // Keeps each level's data under world/<path>/data; Minecraft puts the overworld's in the
        // world's own data folder and the nether's under DIM-1.
        this.dataStorage = new DimensionDataStorage(server.m_6237_().toPath().resolve("world")
                .resolve(dimension.m_135782_().m_135815_()).resolve("data"));
    }

    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public Entity m_8791_(UUID id) {
        for (Entity entity : getAllEntities()) if (entity.m_20148_().equals(id)) return entity;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    @Override
    public boolean m_46749_(BlockPos pos) { return chunkSource.isLoaded(new ChunkPos(pos)); }

    public boolean m_143340_(BlockPos pos) { return chunkSource.isEntityTicking(new ChunkPos(pos)); }

    /** Records the particles; the count is of the players they would reach. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        // Counts every player in the level, where Minecraft sends packets and counts only players
        // within 32 blocks of the point.
        particles.add(new SentParticles(particle, x, y, z, count, dx, dy, dz, speed));
        return m_6907_().size();
    }

    @Override
    public void tick() {
        super.tick();
        chunkSource.removeExpired();
    }
}

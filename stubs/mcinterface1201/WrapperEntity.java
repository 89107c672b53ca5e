// Stand-in for Immersive Vehicles' WrapperEntity (another mod; no registry serves it): only what LanmeNia uses.
package mcinterface1201;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** One wrapper per Minecraft entity; a player's is an {@link IWrapperPlayer}. */
public class WrapperEntity implements IWrapperEntity {
    private static final Map<Entity, WrapperEntity> WRAPPERS = new WeakHashMap<>();
    public final Entity entity;

    protected WrapperEntity(Entity entity) {
        this.entity = entity;
    }

    public static WrapperEntity getWrapperFor(Entity entity) {
        return entity == null ? null : WRAPPERS.computeIfAbsent(entity,
                e -> e instanceof Player ? new WrapperPlayer(e) : new WrapperEntity(e));
    }

    @Override
    public UUID getID() {
        return entity.m_20148_();
    }

    private static final class WrapperPlayer extends WrapperEntity implements IWrapperPlayer {
        private WrapperPlayer(Entity entity) {
            super(entity);
        }
    }
}

// Stand-in for Minecraft's Entity (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, riding and removal are plain fields here; unlike the game, where tick runs baseTick
 * for fire, water and portals, tick does nothing.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;
    private CompoundTag persistentData;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick; the level calls it for every entity that rides nothing. */
    public void tick() {
    }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public float m_146908_() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float m_20205_() { return type.width(); }

    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double m_20238_(Vec3 pos) { return m_20182_().m_82557_(pos); }

    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

    public Component m_7755_() { return customName != null ? customName : type.getDescription(); }

    public Component m_5446_() { return m_7755_(); }

    public void setCustomName(Component name) { this.customName = name; }

    /** Forge's per-entity data that no vanilla code touches. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean m_6084_() { return !removed; }

    public boolean m_213877_() { return removed; }

    public void m_146870_() {
        if (removed) return;
        removed = true;
        ejectPassengers();
        if (vehicle != null) m_8127_();
        if (level != null) level.removeEntity(this);
    }

    /** Whether a player can aim at this entity; a plain entity can't, living ones can while not removed. */
    public boolean m_6087_() { return false; }

    // ---- riding ----

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle.m_20363_(this) || this.m_20363_(vehicle)) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    /** Whether this entity takes another passenger. */
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public void m_8127_() {
        if (vehicle == null) return;
        Entity old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
    }

    /** Puts a passenger where it sits on this entity; called each tick for each passenger. */
    public void positionRider(Entity passenger) {
        // Unlike the game, which raises the rider by a riding offset, this puts the passenger
        // exactly at the vehicle's position.
        passenger.setPos(x, y, z);
    }

    public Entity m_20202_() { return vehicle; }

    public boolean m_20159_() { return vehicle != null; }

    public boolean m_20160_() { return !passengers.isEmpty(); }

    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    public Iterable<Entity> m_146897_() { return m_20197_(); }

    public boolean m_20367_(Entity entity) { return passengers.contains(entity); }

    public boolean m_20363_(Entity entity) {
        for (Entity passenger : passengers) {
            if (passenger == entity || passenger.m_20363_(entity)) return true;
        }
        return false;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean m_20365_(Entity entity) { return getRootVehicle() == entity.getRootVehicle(); }

    /** Forge's persistent data read back from a save. */
    public void loadPersistentData(CompoundTag data) { this.persistentData = data; }
}

// Stand-in for Minecraft's EntityType (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

/** A kind of entity: its category and size; its id is the key it is registered under in BuiltInRegistries. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(MobCategory.MISC, 0.6F, 1.8F));

    private final MobCategory category;
    private final float width;
    private final float height;

    public EntityType(MobCategory category, float width, float height) {
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <E extends Entity> EntityType<E> register(String path, EntityType<E> type) {
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", path), type);
        return type;
    }

    public MobCategory m_20674_() { return category; }

    public float width() { return width; }

    public float height() { return height; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.f_256780_.isInTag(tag, this); }

    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return Component.m_237115_(id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_());
    }
}

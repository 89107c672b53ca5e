/*
 * Declares one entity-type tag key, allowed_drivers, in the namespace built by LanmeNia.id.
 */
package io.github.lanmenia.init;

import io.github.lanmenia.LanmeNia;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class ModTags {

	/**
	 * Entity types allowed to act as drivers.
	 */
	public static final TagKey<EntityType<?>> ALLOWED_DRIVERS =
		TagKey.m_203882_(Registries.f_256939_, LanmeNia.id("allowed_drivers"));

	private ModTags() {
	}
}

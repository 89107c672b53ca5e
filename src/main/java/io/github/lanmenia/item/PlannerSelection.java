/*
 * Holds the planner item's chosen driver, vehicle, route name, speed and loop flag as an immutable
 * record. It has a codec for NBT storage and a separate fixed-order byte-buffer form. Changes go
 * through the with-methods, each of which returns a new record. Every construction path sends
 * speed through Mth.m_14036_ with bounds 0.1 and 1.0.
 */
package io.github.lanmenia.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.lanmenia.codec.StrictCodecs;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/**
 * The planner item's persistent config (driver, vehicle, route, speed, loop).
 * Stored inside the item stack under the {@code planner_selection} tag.
 */
public record PlannerSelection(
	Optional<UUID> driver,
	Optional<UUID> vehicle,
	Optional<String> route,
	float speed,
	boolean loop
) {
	/**
	 * This is the state with nothing selected, speed 0.7 and loop off. RoutePlannerItem.selection
	 * returns it when the stack has no tag or the tag fails to parse.
	 */
	public static final PlannerSelection EMPTY = new PlannerSelection(
		Optional.empty(), Optional.empty(), Optional.empty(), 0.7f, false);

	/**
	 * Absent fields decode as empty, or as 0.7 and false for speed and loop, which matches EMPTY.
	 */
	public static final Codec<PlannerSelection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		StrictCodecs.optionalField(UUIDUtil.f_235867_, "driver").forGetter(PlannerSelection::driver),
		StrictCodecs.optionalField(UUIDUtil.f_235867_, "vehicle").forGetter(PlannerSelection::vehicle),
		StrictCodecs.optionalField(Codec.STRING, "route").forGetter(PlannerSelection::route),
		StrictCodecs.optionalField(Codec.FLOAT, "speed", 0.7f).forGetter(PlannerSelection::speed),
		StrictCodecs.optionalField(Codec.BOOL, "loop", false).forGetter(PlannerSelection::loop)
	).apply(instance, PlannerSelection::new));

	/**
	 * This runs for the codec, for read and for every with-method alike, so speed always passes
	 * through this call.
	 */
	public PlannerSelection {
		speed = Mth.m_14036_(speed, 0.1f, 1.0f);
	}

	/**
	 * Field order here must match read exactly, since the buffer carries no field names.
	 */
	public void write(FriendlyByteBuf buffer) {
		buffer.m_236835_(driver, FriendlyByteBuf::m_130077_);
		buffer.m_236835_(vehicle, FriendlyByteBuf::m_130077_);
		buffer.m_236835_(route, FriendlyByteBuf::m_130070_);
		buffer.writeFloat(speed);
		buffer.writeBoolean(loop);
	}

	public static PlannerSelection read(FriendlyByteBuf buffer) {
		return new PlannerSelection(
			buffer.m_236860_(FriendlyByteBuf::m_130259_),
			buffer.m_236860_(FriendlyByteBuf::m_130259_),
			buffer.m_236860_(FriendlyByteBuf::m_130277_),
			buffer.readFloat(),
			buffer.readBoolean());
	}

	/**
	 * A null id yields an empty optional, so passing null clears the driver; withVehicle and
	 * withRoute behave the same way.
	 */
	public PlannerSelection withDriver(UUID id) {
		return new PlannerSelection(Optional.ofNullable(id), vehicle, route, speed, loop);
	}

	public PlannerSelection withVehicle(UUID id) {
		return new PlannerSelection(driver, Optional.ofNullable(id), route, speed, loop);
	}

	public PlannerSelection withRoute(String name) {
		return new PlannerSelection(driver, vehicle, Optional.ofNullable(name), speed, loop);
	}

	public PlannerSelection withSpeed(float newSpeed) {
		return new PlannerSelection(driver, vehicle, route, newSpeed, loop);
	}

	public PlannerSelection withLoop(boolean newLoop) {
		return new PlannerSelection(driver, vehicle, route, speed, newLoop);
	}

	/**
	 * Speed and loop always have values, so only the three optional choices decide completeness.
	 */
	public boolean isComplete() {
		return driver.isPresent() && vehicle.isPresent() && route.isPresent();
	}
}

package io.github.lanmenia.compat.immersivevehicles;

import java.util.List;

/**
 * Upshift and downshift decisions for a gearbox, made from engine rpm, throttle, the
 * current gear and the gear ratio table.
 *
 * <p>Shift points come from optional per-gear tables; without a table entry they are
 * derived from the safe rpm the simulator reports.</p>
 */
final class GearboxPolicy {
	/** Fraction of the safe rpm used as the base shift point when no table entry exists. */
	private static final double GENERIC_UPSHIFT_OF_REDLINE = 0.9;
	/** Scale applied to the base shift rpm before the throttle factor. */
	private static final double UPSHIFT_SCALE = 0.5;
	/** Additional scale for the fallback downshift point, keeping it well below the upshift point. */
	private static final double DOWNSHIFT_SCALE = 0.25;
	/**
	 * Minimum relative gap between the rpm a shift lands on and the opposite shift point
	 * of the new gear, so a shift is not undone by the next decision.
	 */
	private static final double HUNTING_MARGIN = 0.05;

	private GearboxPolicy() {
	}

	/** The shift to perform, if any. */
	enum Shift {
		NONE,
		UP,
		DOWN
	}

	/**
	 * @param upTable   per-gear upshift rpm, or {@code null} to fall back to a fraction of the safe rpm
	 * @param downTable per-gear downshift rpm, or {@code null} to fall back to a smaller fraction of the safe rpm
	 */
	static double upShiftRpm(List<Integer> upTable, int gearIndex, double maxSafeRpm, double throttle) {
		// A table is used only when it has an entry for this gear; otherwise 90% of the safe rpm
		// is the base.
		double base = upTable != null && gearIndex >= 0 && gearIndex < upTable.size()
				? upTable.get(gearIndex)
				: maxSafeRpm * GENERIC_UPSHIFT_OF_REDLINE;
		// Example: base 6000 at throttle 0 gives 3000, at full throttle 1.0 gives 6000, so harder
		// throttle shifts later.
		return base * UPSHIFT_SCALE * (1.0 + throttle);
	}

	static double downShiftRpm(List<Integer> downTable, int gearIndex, double maxSafeRpm, double throttle) {
		if (downTable != null && gearIndex >= 0 && gearIndex < downTable.size()) {
			return downTable.get(gearIndex) * UPSHIFT_SCALE * (1.0 + throttle);
		}
		// Fallback downshift is a quarter of the fallback upshift point, e.g. safe rpm 6000 and
		// throttle 0 gives 675 against an upshift of 2700.
		return maxSafeRpm * GENERIC_UPSHIFT_OF_REDLINE * UPSHIFT_SCALE * DOWNSHIFT_SCALE * (1.0 + throttle);
	}

	/**
	 * @param rawGear    the reported gear, where gear 1 is the first forward gear
	 * @param rpm        current engine rpm
	 * @param throttle   throttle demand
	 * @param upTable    per-gear upshift rpm, or {@code null}
	 * @param downTable  per-gear downshift rpm, or {@code null}
	 */
	static Shift decide(List<Float> gearRatios, int reverseGears, int rawGear, double rpm, double throttle,
						double maxSafeRpm, List<Integer> upTable, List<Integer> downTable) {
		// Gear ratios list reverse gears first, so forward gear 1 sits at index reverseGears.
		int index = rawGear - 1 + reverseGears;
		// Neutral and reverse (rawGear below 1) never shift automatically.
		if (gearRatios == null || rawGear < 1 || index < 0 || index >= gearRatios.size()) {
			return Shift.NONE;
		}
		double current = gearRatios.get(index);
		if (current <= 0.0) {
			return Shift.NONE;
		}

		// A shift is only made if the rpm it lands on stays clear of the new gear's
		// opposite shift point by the hunting margin.
		boolean higherExists = index + 1 < gearRatios.size() && gearRatios.get(index + 1) > 0.0f;
		if (higherExists && rpm > upShiftRpm(upTable, index, maxSafeRpm, throttle)) {
			// Landing rpm scales by the ratio change: 4000 rpm going from ratio 3.0 to 2.0 lands
			// at about 2667.
			double landing = rpm * gearRatios.get(index + 1) / current;
			double undoPoint = downShiftRpm(downTable, index + 1, maxSafeRpm, throttle);
			// Requires the landing rpm to exceed the new gear's downshift point by 5%, otherwise
			// the next decision would shift straight back down.
			if (landing >= undoPoint * (1.0 + HUNTING_MARGIN)) {
				return Shift.UP;
			}
		}

		// rawGear above 1 guarantees index - 1 is still a forward gear, never a reverse one.
		boolean lowerExists = rawGear > 1 && gearRatios.get(index - 1) > 0.0f;
		if (lowerExists && rpm < downShiftRpm(downTable, index, maxSafeRpm, throttle)) {
			double landing = rpm * gearRatios.get(index - 1) / current;
			double undoPoint = upShiftRpm(upTable, index - 1, maxSafeRpm, throttle);
			// Downshift mirrors the upshift check: the landing rpm must be at least 5% below the
			// lower gear's upshift point.
			if (landing <= undoPoint * (1.0 - HUNTING_MARGIN)) {
				return Shift.DOWN;
			}
		}
		return Shift.NONE;
	}
}

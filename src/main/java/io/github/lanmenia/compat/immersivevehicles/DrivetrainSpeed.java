package io.github.lanmenia.compat.immersivevehicles;

/**
 * Derives the road speed a drivetrain should produce from the engine rpm and the
 * ratios of the engaged gear and axle.
 */
final class DrivetrainSpeed {
	/** Ticks per minute: converts revolutions per minute into revolutions per tick. */
	private static final double RPM_PER_REVOLUTION_PER_TICK = 20.0 * 60.0;

	private DrivetrainSpeed() {
	}

	/**
	 * The speed the drivetrain throws into the wheels, in blocks per tick.
	 *
	 * <p>The wheel spins one revolution for every {@code gearRatio * axleRatio} turns of
	 * the engine, and covers its circumference times the speed factor per revolution.
	 * Any non-positive input yields zero.</p>
	 */
	static double blocksPerTick(double engineRpm, double gearRatio, double axleRatio, double wheelDiameter,
								double speedFactor) {
		// Reverse gears may report negative ratios; the magnitude is used so reverse still yields
		// a positive speed.
		double gear = Math.abs(gearRatio);
		if (engineRpm <= 0.0 || gear <= 0.0 || axleRatio <= 0.0 || wheelDiameter <= 0.0 || speedFactor <= 0.0) {
			return 0.0;
		}
		// Example: 3000 rpm is 2.5 rev/tick; with gear 2.0 and axle 2.5 that is 0.5 wheel
		// rev/tick, and a 1-block wheel covers about 1.57 blocks/tick at factor 1.
		double wheelRevolutionsPerTick = engineRpm / RPM_PER_REVOLUTION_PER_TICK / (gear * axleRatio);
		return wheelRevolutionsPerTick * Math.PI * wheelDiameter * speedFactor;
	}

	/**
	 * The highest rpm the controlled engine may be asked to reach.
	 *
	 * <p>Priority order for the ceiling:</p>
	 * <ol>
	 *     <li>a positive {@code revLimitRpm} wins, capped at {@code maxRpm};</li>
	 *     <li>otherwise a positive {@code maxSafeRpm}, capped at {@code maxRpm};</li>
	 *     <li>otherwise {@code maxRpm} itself.</li>
	 * </ol>
	 *
	 * <p>The reachable rpm above idle is derated as engine hours accumulate, and the
	 * result is the lower of the ceiling and that reachable rpm.</p>
	 */
	static double usableEngineRpm(double maxRpm, double maxSafeRpm, double revLimitRpm, double idleRpm,
								  double engineHours) {
		if (maxRpm <= 0.0) {
			return 0.0;
		}
		double ceiling;
		if (revLimitRpm > 0.0) {
			ceiling = Math.min(revLimitRpm, maxRpm);
		} else if (maxSafeRpm > 0.0) {
			ceiling = Math.min(maxSafeRpm, maxRpm);
		} else {
			ceiling = maxRpm;
		}
		// Example: idle 800, max 6000, 1500 hours gives 800 + 5200/2 = 3400 rpm; zero or negative
		// hours leave the full max.
		double reachable = idleRpm + (maxRpm - idleRpm) / (1.0 + Math.max(0.0, engineHours) / 1_500.0);
		return Math.min(ceiling, reachable);
	}
}

package io.github.lanmenia.compat.immersivevehicles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The manual gearbox's shift points: forward gear 1 sits right after the reverse gears. */
class GearboxPolicyTest {
    /**
     * Index 0 is the reverse gear (negative ratio). Forward gears 1 to 4 sit at indices 1 to 4.
     */
    static final List<Float> RATIOS = List.of(-4.0F, 4.0F, 2.5F, 1.6F, 1.0F);

    @Test
    void topGearShiftsDownBelowAQuarterOfTheUpshiftPoint() {
        // Safe rpm 6000 at no throttle: upshift at 2700, downshift at 675.
        assertEquals(GearboxPolicy.Shift.DOWN, GearboxPolicy.decide(RATIOS, 1, 4, 600, 0, 6000, null, null));
        // 1000 rpm lies between 675 and 2700, so top gear holds.
        assertEquals(GearboxPolicy.Shift.NONE, GearboxPolicy.decide(RATIOS, 1, 4, 1000, 0, 6000, null, null));
        // Gear 1's own table entry (index 1) decides its upshift.
        List<Integer> up = List.of(0, 2000, 9000, 9000, 9000);
        // If gear 1 were read from index 2, its 9000 entry would block this upshift.
        assertEquals(GearboxPolicy.Shift.UP, GearboxPolicy.decide(RATIOS, 1, 1, 1500, 0, 6000, up, null));
    }
}

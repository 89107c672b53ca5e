// Stand-in for Minecraft's BooleanProperty (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty() {
        super(List.of(true, false));
    }

    public static BooleanProperty create(String name) {
        // The name is dropped, unlike Minecraft, which keeps it.
        return new BooleanProperty();
    }
}

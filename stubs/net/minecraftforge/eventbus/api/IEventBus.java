// Stand-in for Forge's IEventBus (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A class: its static @SubscribeEvent methods are registered by their parameter's event type. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls every listener whose event type the event is an instance of; true when it was cancelled. */
    boolean post(Event event);
}

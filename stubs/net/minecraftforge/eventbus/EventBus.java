// Stand-in for Forge's event bus implementation (the host; no registry serves it): what the buses need.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        // Only a Class is taken here; Forge's bus also takes an object and registers its
        // non-static @SubscribeEvent methods.
        if (!(target instanceof Class<?> type)) throw new IllegalArgumentException("Only classes are registered here: " + target);
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Not a static one-event listener: " + method);
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error r) throw r;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    /**
     * A lambda does not tell its event type, so the listener is offered every event; one of another
     * type fails the lambda's own cast before its body runs, and is skipped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Consumer<Event> raw = (Consumer<Event>) listener;
        listeners.add(new Listener(null, event -> {
            try {
                raw.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                String thrower = trace.length == 0 ? "" : trace[0].getClassName();
                if (!thrower.startsWith(EventBus.class.getName()) && !thrower.contains("$$Lambda")) throw e;
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        // Runs listeners in registration order, even after one cancels; Forge orders by priority
        // and skips cancelled events for listeners not set to receive them.
        for (Listener listener : listeners) {
            if (listener.type() == null || listener.type().isInstance(event)) listener.handler().accept(event);
        }
        return event.isCanceled();
    }
}

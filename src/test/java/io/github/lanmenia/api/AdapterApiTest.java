/*
 * Checks the driver-adapter registry's ordering on a private copy of LanmeNiaApi. freshApi loads
 * that copy through its own class loader, call invokes the copy's static methods by name and
 * argument count through reflection, driver builds a factory whose adapter answers only its id,
 * and found turns a lookup into that id or "none". The test registers factories with several
 * priorities, one that declines and one that throws, then checks the listing order and which
 * adapter a lookup picks.
 */
package io.github.lanmenia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.lanmenia.api.LanmeNiaApi.DriverAdapterFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The adapter registry's rules. */
class AdapterApiTest {

    /**
     * The loaded mod froze its LanmeNiaApi, which has no reset; so the ordering rules are tested on a
     * fresh copy of the same class (its own, still open, lists), loaded from the mod's compiled classes.
     * The factory interfaces stay shared, so lambdas written here fit the copy.
     */
    private static Class<?> freshApi() throws Exception {
        // The folder or jar the loaded LanmeNiaApi came from; the copy is read from the same
        // place.
        URL classes = LanmeNiaApi.class.getProtectionDomain().getCodeSource().getLocation();
        String api = LanmeNiaApi.class.getName();
        ClassLoader loader = new URLClassLoader(new URL[]{classes}, LanmeNiaApi.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only names starting with the api's name are defined anew; DriverAdapter goes to
                // the parent, and LanmeNiaApi$DriverAdapterFactory starts with the api's name but
                // ends in Factory, so it goes to the parent too and stays shared.
                if (!name.startsWith(api) || name.endsWith("Factory")) return super.loadClass(name, resolve);
                // Child-first under the per-name lock; a class this loader already defined is
                // returned, since defining it twice would throw.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> found = findLoadedClass(name);
                    return found != null ? found : findClass(name);
                }
            }
        };
        // true runs the copy's static initialiser, giving it its own fresh static state.
        return Class.forName(api, true, loader);
    }

    private static Object call(Class<?> api, String name, Object... args) throws Throwable {
        // The first public method in getMethods order whose name and parameter count match is
        // used; argument types are not compared.
        for (Method method : api.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    // A null target, as every method called this way is static.
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so the test sees the method's own exception
                    // or error.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("test", path);
    }

    private static DriverAdapterFactory driver(String name) {
        DriverAdapter adapter = (DriverAdapter) Proxy.newProxyInstance(DriverAdapter.class.getClassLoader(),
                new Class<?>[]{DriverAdapter.class}, (proxy, method, args) -> method.getName().equals("adapterId") ? name : null);
        return entity -> Optional.of(adapter);
    }

    @SuppressWarnings("unchecked")
    private static String found(Class<?> api, LivingEntity entity) throws Throwable {
        // An empty lookup becomes "none", so one string assert covers both cases.
        return ((Optional<DriverAdapter>) call(api, "findDriverAdapter", entity)).map(DriverAdapter::adapterId).orElse("none");
    }

    @Test
    void priorityThenRegistrationOrderThrowingFactorySkipped() throws Throwable {
        Class<?> api = freshApi();
        // The factories here never look at the entity, so one built with null arguments suffices.
        LivingEntity mob = new LivingEntity(null, null);
        assertEquals("none", found(api, mob));
        call(api, "registerDriverAdapter", id("low"), -5, driver("low"));
        call(api, "registerDriverAdapter", id("first"), 10, driver("first"));
        call(api, "registerDriverAdapter", id("second"), 10, driver("second"));
        call(api, "registerDriverAdapter", id("declines"), 20, (DriverAdapterFactory) entity -> Optional.empty());
        // A missing class of an absent mod surfaces as an Error, which is skipped too.
        call(api, "registerDriverAdapter", id("broken"), 30, (DriverAdapterFactory) entity -> {
            throw new NoClassDefFoundError("some/other/Mod");
        });
        // Highest priority comes first, and ties keep registration order: first before second,
        // both at 10.
        assertEquals(List.of(id("broken"), id("declines"), id("first"), id("second"), id("low")),
                call(api, "registeredDriverAdapters"));
        // broken throws and declines gives empty, so the lookup moves on to first at 10, ahead of
        // second and low.
        assertEquals("first", found(api, mob));
        // A null entity gives empty even though first would accept any entity.
        assertEquals(Optional.empty(), call(api, "findDriverAdapter", (Object) null));
    }
}

// Stand-in for Forge's ForgeConfigSpec (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Called by the host when it loads the configs: from then on the spec counts as loaded. */
    public void load() {
        loaded = true;
    }

    /** Every value defined, in definition order. */
    public List<ConfigValue<?>> values() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed push: " + path);
            return Pair.of(holder, new ForgeConfigSpec(values));
        }

        /** Comments go to the config file, which the stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(name, defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, defaultValue));
        }

        /** The range bounds what a config file may set; the stand-in reads no file. */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(name, defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(name, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            List<String> full = new ArrayList<>(path);
            full.add(value.name);
            for (ConfigValue<?> other : values) {
                if (other.path.equals(full)) throw new IllegalArgumentException("Duplicate config key " + full);
            }
            value.path = List.copyOf(full);
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String name;
        private final T defaultValue;
        List<String> path;
        private T value;

        ConfigValue(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /**
         * Only changes the value held here; Forge's set writes it into the loaded config data and
         * throws when no config has been assigned yet.
         */
        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int defaultValue) {
            super(name, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double defaultValue) {
            super(name, defaultValue);
        }
    }
}

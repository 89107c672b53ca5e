// Stand-in for Minecraft's Holder (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> direct(T value) { return () -> value; }
}

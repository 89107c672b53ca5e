// Stand-in for Minecraft's Util (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft;

public final class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}

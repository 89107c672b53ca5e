// Stand-in for Forge's Capability (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.common.capabilities;

/** A kind of capability; block entities compare the one asked for with those they offer. */
public class Capability<T> {
}

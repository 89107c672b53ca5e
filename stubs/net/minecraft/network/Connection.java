// Stand-in for Minecraft's Connection (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.network;

/** A player's link to the server; in one process there is nothing on it to hold. */
public class Connection {
}

// Stand-in for Forge's ServerStoppingEvent (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}

// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Empty in this stub; NeoForge's event has registerReloadListener for adding listeners.
 */
public class RegisterClientReloadListenersEvent extends Event {
}

// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
